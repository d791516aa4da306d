package jp.co.evnolor.EAImport;

import com.change_vision.jude.api.inf.exception.InvalidUsingException;
import com.change_vision.jude.api.inf.model.IAttribute;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.ICommunicationDiagram;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IInstanceSpecification;
import com.change_vision.jude.api.inf.model.IInteractionUse;
import com.change_vision.jude.api.inf.model.ILifeline;
import com.change_vision.jude.api.inf.model.IMessage;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.model.IPartition;
import com.change_vision.jude.api.inf.model.IRequirement;
import com.change_vision.jude.api.inf.model.ISequenceDiagram;
import com.change_vision.jude.api.inf.model.ISlot;
import com.change_vision.jude.api.inf.presentation.ILinkPresentation;
import com.change_vision.jude.api.inf.presentation.INodePresentation;
import com.change_vision.jude.api.inf.presentation.IPresentation;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.sparx.Diagram;
import org.sparx.DiagramObject;
import org.sparx.Element;
import org.sparx.Repository;

/**
 * Imports the Diagram into the EA model
 *
 *
 */
public final class DiagramImporter implements ImportVisitor {
	/// Reference to the EA model
	private org.sparx.Repository repository;
	/// Contains Element and Diagram mapping
	private SparxDiagramExporter idMapper;
	/// The log
	private Logger logger;
	/// IDs of presentations already processed
	private StereotypeList filter;
	
	/**
	 * Constructor.
	 *
	 * @param $rep The Repository object of the EA Model
	 */
	public DiagramImporter(final org.sparx.Repository $rep) {
		repository = $rep;
		idMapper = SparxDiagramExporter.getInstance();
		logger = Logger.getInstance();
	}
	
	/**
	 * Visitor for the Diagram.
	 *
	 * @param $diag Diagram
	 */
	@Override
	public final void visitDiagram(final IDiagram $diag) {
		
		logger.log("Diagram2: " + $diag.getName());
		
		try {
			processDiagramObjects($diag);
		} catch (InvalidUsingException $e) {
			logger.logIfEnabled("processDiagramObjects Error:" + $e.getMessage(), true);
		}
	}
	
	/**
	 * Visitor for the Class.
	 *
	 * @param $cls Class to visit
	 * @param $parentID EA element ID of the enclosing class, 0 at the top
	 */
	@Override
	public final void visitClass(final IClass $cls, final int $parentID) {
		
	}
	
	/**
	 * Visitor for the Package.
	 *
	 * @param $pkg The Package
	 */
	@Override
	public final void visitPackage(final IPackage $pkg) {
		
	}
	
	/**
	 * Imports diagram object information from the diagram data
	 *
	 * @param $diag The diagram to process
	 */
	private void processDiagramObjects(final IDiagram $diag) throws InvalidUsingException {		
		
		Diagram diagramObject = repository.GetDiagramByID(idMapper.getDiagramId($diag));
		if (diagramObject == null) {
			return;
		}
		
		Point orgPoint = SparxDiagramExporter.getDiagramOrigin($diag);
		logger.trace(orgPoint.toString());		
	
		// sort INodePresentation by depth
		Map<Integer, ArrayList<INodePresentation>> depthTree = new TreeMap<Integer, ArrayList<INodePresentation>>();
		for (IPresentation presentation : $diag.getPresentations()) {
			if (presentation instanceof INodePresentation) {
				INodePresentation nodePresentation = (INodePresentation) presentation;
				
				ArrayList<INodePresentation> subTree;
				if (depthTree.containsKey(nodePresentation.getDepth())) {
					subTree = depthTree.get(nodePresentation.getDepth());
				} else {
					subTree = new ArrayList<INodePresentation>();
				}
				// Inserting at the front reverses the order within one depth, so later
				// presentations at the same depth are processed first; the TreeMap still visits
				// depths in ascending order.
				subTree.add(0, nodePresentation);
				
				depthTree.put(nodePresentation.getDepth(), subTree);
			}
		}
		
		// The draw sequence starts at the number of presentations and drops by one for each object
		// added, so the first object placed gets the highest value.
		int orderSeq = $diag.getPresentations().length;
		
		// This is reset for each diagram; it records every presentation already placed, so later
		// passes and parent recursion skip it instead of adding a second object.
		filter = new StereotypeList();
		
		logger.log("filter:1");
		// Process container presentations first
		// - Partition, Lane, Lifeline, Rectangle
		for (ArrayList<INodePresentation> subTree : depthTree.values()) {
			for (INodePresentation presentation : subTree) {
				orderSeq = processPresentation(presentation, diagramObject, orgPoint, orderSeq,
					"Partition,Lane,Lifeline,Rectangle", "");
			}
		}
		
		logger.log("filter:2");
		// Process fragments and package-like elements
		// - CombinedFragment, Package, Model, Subsystem, InteractionUse
		for (ArrayList<INodePresentation> subTree : depthTree.values()) {
			for (INodePresentation presentation : subTree) {
				orderSeq = processPresentation(presentation, diagramObject, orgPoint, orderSeq,
					"CombinedFragment,Package,Model,Subsystem,InteractionUse", "");
			}
		}
		
		logger.log("filter:3");
		// Process all remaining presentations except texts and notes
		for (ArrayList<INodePresentation> subTree : depthTree.values()) {
			for (INodePresentation presentation : subTree) {
				orderSeq = processPresentation(presentation, diagramObject, orgPoint, orderSeq,
					"", "Text,Note");
			}
		}

		logger.log("filter:4");
		// Process texts and notes last
		for (ArrayList<INodePresentation> subTree : depthTree.values()) {
			for (INodePresentation presentation : subTree) {
				orderSeq = processPresentation(presentation, diagramObject, orgPoint, orderSeq,
					"Text,Note", "");
			}
		}

		logger.log("filter:5");
		if ($diag instanceof ISequenceDiagram) {
			// Insert unattached message anchors
			for (IPresentation presentation : $diag.getPresentations()) {
				if (presentation.getType().equals("Message") == false || (presentation.getModel() instanceof IMessage) == false) { continue; }
				
				IMessage msg = (IMessage)presentation.getModel();
				// The message's Y is taken from the first point of its link.
				int basePosY = (int)((ILinkPresentation)presentation).getAllPoints()[0].getY();
				// An ID of 0 means the message end has no mapped element, so a small anchor object
				// is created and registered under the message ID plus "Source" or "Target". If
				// creation fails, 0 is registered.
				if (idMapper.getElementId(msg.getSource()) == 0) {
					idMapper.registerElementId(String.valueOf(msg.getId()) + "Source",
						createMessageEndpoint(diagramObject, orgPoint, orderSeq, basePosY));
				}
				if (idMapper.getElementId(msg.getTarget()) == 0) {
					idMapper.registerElementId(String.valueOf(msg.getId()) + "Target",
						createMessageEndpoint(diagramObject, orgPoint, orderSeq, basePosY));
				}
			}
		}
		
	}
	
	/**
	 * Adds message endpoint to the diagram object
	 *
	 * @param $diagramObject The diagram to add to
	 * @param $orgPoint Origin point of the diagram
	 * @param $seq Draw sequence priority
	 * @param $basePosY The Y position of the message
	 * @return The created element Object_ID, in EA, 0 on error
	 */
	private int createMessageEndpoint(final Diagram $diagramObject, final Point $orgPoint, final int $seq, final int $basePosY) {
		// ***** Add the element
		int elementID = idMapper.createDiagramObject(null, null,
			$diagramObject.GetPackageID(),
			$diagramObject.GetParentID(),
			$diagramObject.GetType()
		);
		if (elementID == 0) {
			return 0;
		}
		
		// ***** Create DiagramObject and set property
		DiagramObject iDiagramObj = (DiagramObject) $diagramObject.GetDiagramObjects().AddNew("", "");
		iDiagramObj.SetElementID(elementID);
		// This gives a 14-unit box centred on the message line at a fixed X of 13 to 27. For
		// example, Y 200 with origin Y 0 gives top -193 and bottom -207.
		iDiagramObj.SetTop(-$basePosY + 7 + $orgPoint.y);
		iDiagramObj.SetBottom(-$basePosY - 7 + $orgPoint.y);
		iDiagramObj.SetLeft(13);
		iDiagramObj.SetRight(27);
		iDiagramObj.SetSequence($seq);
		iDiagramObj.Update();
		
		return elementID;
	}
	
	/**
	 * Recursively process each diagram object as the nesting nature of the data
	 *
	 * @param $iPres The presentation interface
	 * @param $diagramObject The diagram to add to
	 * @param $orgPoint Origin point of the diagram
	 * @param $seq Draw sequence priority
	 * @param $exportTypes This is a filter to only process provided types of elements
	 * @param $ignoreTypes This is a filter to ignore processing provided types of elements
	 * @return The current sequence number
	 */
	private int processPresentation(final INodePresentation $iPres, final org.sparx.Diagram $diagramObject, final Point $orgPoint, 
			int $seq, final String $exportTypes, final String $ignoreTypes) {
		
		StereotypeList exTypes = new StereotypeList($exportTypes);
		StereotypeList igTypes = new StereotypeList($ignoreTypes);
		
		int elementID = 0;
		
		// This is checked before the type filter, so a presentation placed in an earlier pass, or
		// as someone's parent, is never placed again.
		if (filter.contains($iPres.getID())) {
			return $seq;
		}
		
		// Apply element type filter
		if ($iPres.getType().isEmpty()) {
			// An untyped presentation is skipped whenever an export list is given.
			if (exTypes.isEmpty() == false) { return $seq; }
		} else if (exTypes.isEmpty() == false) {
			if (exTypes.contains($iPres.getType()) == false) { return $seq; }
			// igTypes is ignored when exTypes is set
		} else if (igTypes.isEmpty() == false) {
			if (igTypes.contains($iPres.getType())) { return $seq; }
		}
		// NOTE: If no filters specified, process everything
		
		// Process parent presentations first
		INodePresentation[] subNodes = $iPres.getParents();
		// Parents run through the same filters, so a parent of another kind waits for its own
		// pass.
		for (INodePresentation node : subNodes) {
			$seq = processPresentation(node, $diagramObject, $orgPoint, $seq, $exportTypes, $ignoreTypes);
		}
		
		IElement elm = $iPres.getModel();
		if (elm != null) {
			if ((elm instanceof INamedElement) == true) {
				logger.log(((INamedElement)elm).getName() +":"+ $iPres.getType());
				elementID = idMapper.getElementId(elm);
			}
		}

		logger.trace($iPres.getType());
		logger.trace($iPres.getRectangle().toString());

		if (elementID == 0) {
			// No element mapped yet; create one for this presentation
			elementID = idMapper.createDiagramObject($iPres, elm, 
				$diagramObject.GetPackageID(),
				$diagramObject.GetParentID(),
				$diagramObject.GetType());
		}
		// When no element can be created, the presentation is not added to the filter and the
		// sequence is not consumed, so a later pass may try it again.
		if (elementID == 0) {
			return $seq;
		}
		
		DiagramObject  iDiagramObj = (DiagramObject) $diagramObject.GetDiagramObjects().AddNew("", "");
		iDiagramObj.SetElementID(elementID);
		positionObject(iDiagramObj, $iPres, $orgPoint);
		iDiagramObj.SetSequence($seq);
		
		// change object style
		String style = "";
		style += ModelImporter.formatProperty("BCol", SparxDiagramExporter.convertHexColor($iPres.getProperty("fill.color")));
		style += ModelImporter.formatProperty("BFol", SparxDiagramExporter.convertHexColor($iPres.getProperty("font.color")));
		style += ModelImporter.formatProperty("LCol", SparxDiagramExporter.convertHexColor($iPres.getProperty("line.color")));
		style += ModelImporter.formatProperty("LWth", $iPres.getProperty("line.width"));

		// A Rectangle with no fill colour, or with this particular fill value, gets its border
		// style set directly in the table.
		if("Rectangle".equals($iPres.getType()) && (style.contains("BCol") == false || style.contains("BCol=13434879"))) {
			repository.Execute("UPDATE t_object SET BorderStyle = 3 wHERE Object_ID = " + elementID);
		}
		
		// type specific style
		if (elm instanceof IRequirement) {
			style += "UCRect=1;";
		} else if (elm instanceof IPackage) {
			style += "AttPub=0;";
		} else if (elm instanceof IPartition) {
			if (((IPartition)elm).isHorizontal() == false) {
				style += "VPartition=1;";
			}
		} else if (elm instanceof IClass) {
			StereotypeList stereotypes = new StereotypeList(elm.getStereotypes());
			if (stereotypes.contains("interface") && $iPres.getProperty("notation_type").equals("icon")) {
				style += "Lollipop=1;";
				// The lollipop is fixed at 50 by 30. Bottom is top minus 30 because Y grows
				// negative downward.
				iDiagramObj.SetRight(iDiagramObj.GetLeft() + 50);
				iDiagramObj.SetBottom(iDiagramObj.GetTop() - 30);
			}
		} else if (elm instanceof IInteractionUse) {
			String argument = ((IInteractionUse)elm).getArgument();
			if (argument.isEmpty() == false) {
				style += "IO_ARGS=" + argument + ";";
			}
		} else if (elm instanceof IAttribute) {
			style += "PType=1;";
		} else if (elm instanceof IInstanceSpecification) {
			// slot values become the run state of the element
			String runState = "";
			for (ISlot slot : ((IInstanceSpecification)elm).getAllSlots()) {
				if (slot.getValue().isEmpty() == false) {
					runState += "@VAR;Variable=" + slot.getDefiningAttribute().getName()
					          + ";Value=" + slot.getValue() + ";Op==;@ENDVAR;";
				}
			}
			// The run state is written only when at least one slot has a non-empty value.
			if (runState.isEmpty() == false) {
				Element element = repository.GetElementByID(elementID);
				element.SetRunState(runState);
				element.Update();
			}
		}
		
		iDiagramObj.SetStyle(style);
		iDiagramObj.Update();
		filter.add($iPres.getID());
		
		// For non-icon notation, the geometry is set again after Update and right and bottom are
		// written straight to this element's row in this diagram.
		if($iPres.getProperty("notation_type").equals("icon") == false) {
			positionObject(iDiagramObj, $iPres, $orgPoint);
			repository.Execute("UPDATE t_diagramobjects SET RectRight = " + Integer.toString(iDiagramObj.GetRight())
			                 + ", RectBottom = " + Integer.toString(iDiagramObj.GetBottom())
			                 + " WHERE Object_ID = " + Integer.toString(elementID)
			                 + " AND Diagram_ID = " + $diagramObject.GetDiagramID());
		}
		
		// Each placed object lowers the sequence for the next one by one.
		return ($seq -1);
	}

	/**
	 * Calculate position of the element
	 *
	 * @param $iDiagramObj The diagram object to process
	 * @param $iPres The presentation interface
	 * @param $orgPoint Origin point of the diagram
	 */
	private static void positionObject(final DiagramObject $iDiagramObj, final INodePresentation $iPres, final Point $orgPoint) {
	
		// @note In EA, the object Y position is negative in diagram coordinate
		Rectangle2D rect = $iPres.getRectangle();
		// Y is negated and shifted by the origin. For example, y 100 and height 40 with origin y
		// 20 give top -80 and bottom -120.
		$iDiagramObj.SetTop(-(int)rect.getY() + $orgPoint.y);
		$iDiagramObj.SetBottom(-(int)rect.getY() - (int)rect.getHeight() + $orgPoint.y);
		// X is shifted left by the origin. For example, x 50 and width 80 with origin x 10 give
		// left 40 and right 120.
		$iDiagramObj.SetLeft((int)rect.getX() - $orgPoint.x);
		$iDiagramObj.SetRight((int)rect.getX() + (int)rect.getWidth() - $orgPoint.x);

		// UML Object
		// Instances and communication diagram lifelines with a boundary, control or entity
		// stereotype get a width equal to their height
		if(($iPres.getModel() instanceof IInstanceSpecification) == false && ($iPres.getModel() instanceof ILifeline) == false) { return; }
		
		IClass cls = null;
		if($iPres.getModel() instanceof IInstanceSpecification) {
			cls = ((IInstanceSpecification)$iPres.getModel()).getClassifier();
		} else {
			// Lifelines are reshaped only on communication diagrams.
			if(($iPres.getDiagram() instanceof ICommunicationDiagram) == false) { return; }
			cls = ((ILifeline)$iPres.getModel()).getBase();						
		}
		
		if(cls == null) { return; }
		
		StereotypeList stl = new StereotypeList(cls.getStereotypes());
		
		if(stl.contains("boundary") || stl.contains("control") || stl.contains("entity")) {
			// The width is set equal to the height, centred on the rectangle. For example, centre
			// X 200 and height 60 with origin 0 give 170 to 230. Height is halved with integer
			// division.
			$iDiagramObj.SetLeft((int)rect.getCenterX() - (int)rect.getHeight() / 2 - $orgPoint.x);
			$iDiagramObj.SetRight((int)rect.getCenterX() + (int)rect.getHeight() / 2 - $orgPoint.x);
		}
	}

}
