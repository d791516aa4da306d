package jp.co.evnolor.EAImport;

import com.change_vision.jude.api.inf.exception.InvalidUsingException;
import com.change_vision.jude.api.inf.model.IActivity;
import com.change_vision.jude.api.inf.model.IActivityDiagram;
import com.change_vision.jude.api.inf.model.IAssociation;
import com.change_vision.jude.api.inf.model.IAttribute;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IConstraint;
import com.change_vision.jude.api.inf.model.IDependency;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IExtend;
import com.change_vision.jude.api.inf.model.IExtentionPoint;
import com.change_vision.jude.api.inf.model.IFlow;
import com.change_vision.jude.api.inf.model.IGeneralization;
import com.change_vision.jude.api.inf.model.IInclude;
import com.change_vision.jude.api.inf.model.IMessage;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.IObjectNode;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.model.IRealization;
import com.change_vision.jude.api.inf.model.ISequenceDiagram;
import com.change_vision.jude.api.inf.model.IStateMachine;
import com.change_vision.jude.api.inf.model.IStateMachineDiagram;
import com.change_vision.jude.api.inf.model.ITemplateBinding;
import com.change_vision.jude.api.inf.model.ITransition;
import com.change_vision.jude.api.inf.model.IUsage;
import com.change_vision.jude.api.inf.model.IUseCase;
import com.change_vision.jude.api.inf.presentation.ILinkPresentation;
import com.change_vision.jude.api.inf.presentation.INodePresentation;
import com.change_vision.jude.api.inf.presentation.IPresentation;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.UUID;

import org.sparx.Connector;
import org.sparx.ConnectorConstraint;
import org.sparx.ConnectorEnd;
import org.sparx.Diagram;
import org.sparx.Element;
import org.sparx.Repository;

/**
 * JUDE model exporter.
 */
public class ModelImporter implements ImportVisitor {

	// Repository
	private Repository repository;
	// Contains Element, link and Diagram mapping
	private SparxDiagramExporter idMapper;
	// Logger
	private Logger logger;
	// Track exports (avoid creating duplicates)
	private StereotypeList exportedAssociations;
	private StereotypeList exportedLinks;
	// Trigger GUIDs
	private HashMap<String, String> triggerIds;

	/**
	 * Exporter constructor.
	 */
	public ModelImporter(Repository repositoryParam) {
		repository = repositoryParam;
		idMapper = SparxDiagramExporter.getInstance();
		logger = Logger.getInstance();
		// Triggers are keyed by event name for the whole life of this importer, so they are shared
		// across state machine diagrams.
		triggerIds = new HashMap<>();
		exportedAssociations = new StereotypeList();
		exportedLinks = new StereotypeList();
	}

	/**
	 * Destroyer.
	 */
	@Override
	public final void finalize() {
		triggerIds.clear();
	}

	/**
	 * Visit Diagram.
	 * 
	 * @param diagram
	 *            the diagram to export
	 */
	@Override
	public final void visitDiagram(IDiagram diagram) {
		// Export Sequence diagram elements
		if (diagram instanceof ISequenceDiagram) {
			ISequenceDiagram sDiagram = (ISequenceDiagram) diagram;

			int ySpace = 135;
			double newY = 0;
			int sequence = 1;
			Point messagePos = new Point();
			logger.log(messagePos.toString());
			messagePos.setLocation(0, ySpace + SparxDiagramExporter.getDiagramOrigin(sDiagram).getY());
			logger.trace(SparxDiagramExporter.getDiagramOrigin(sDiagram).toString());
			ILinkPresentation message = null;

			// Messages are visited in ascending order of their first point's Y. Each call asks for
			// the first message strictly below the last one, so only one of several messages at
			// the same Y is exported. Messages at Y <= 0 are never reached.
			while ((message = getNextMessage(sDiagram, newY)) != null) {

				// Create the message
				newY = message.getPoints()[0].getY();
				IMessage iMessage = (IMessage) message.getModel();
				logger.log("Message: " + iMessage.getName());
				// Get the source object ID
				int sourceID = idMapper.getElementId(iMessage.getSource());
				// Get target object ID
				int targetID = idMapper.getElementId(iMessage.getTarget());
				// Message ends if source or target are null
				if (sourceID == 0) {
					// When the message end has no element ID, fall back to an ID registered under
					// the message ID plus "Source". The target below does the same with "Target".
					sourceID = idMapper.getElementIdByKey(iMessage.getId() + "Source");
					if (sourceID == 0) {
						// Cannot determine source, so continue
						logger.logFormatted("WARN_NOTFOUND_SOURCE", sDiagram.getName(), true);
						// The sequence number still advances for a skipped message, so the numbers
						// of exported messages keep their diagram order and leave gaps.
						sequence++;
						continue;
					}
				}
				if (targetID == 0) {
					targetID = idMapper.getElementIdByKey(iMessage.getId() + "Target");
					if (targetID == 0) {
						// Cannot determine target, so continue
						logger.logFormatted("WARN_NOTFOUND_TARGET", sDiagram.getName(), true);
						sequence++;
						continue;
					}
				}
				// Get source element
				Element source = repository.GetElementByID(sourceID);
				// Create new connector
				Connector connector = (Connector) source.GetConnectors().AddNew(iMessage.getName(), "Sequence");
				// Set source and target
				connector.SetClientID(sourceID);
				connector.SetSupplierID(targetID);
				// Set owner diagram
				connector.SetDiagramID(idMapper.getDiagramId(sDiagram));
				// Set direction
				connector.SetDirection("Source -> Destination");
				// Detect creation/destruction messages
				StereotypeList stereotypes = new StereotypeList(iMessage.getStereotypes());
				if (stereotypes.contains("create")) {
					connector.SetSubtype("New");
					stereotypes.remove("create");
				}
				// If a message has both stereotypes, "Delete" wins because it is set last. Both
				// are removed so they are not written again as stereotypes.
				if (stereotypes.contains("destroy")) {
					connector.SetSubtype("Delete");
					stereotypes.remove("destroy");
				}
				// Set stereotypes
				connector.SetStereotypeEx(stereotypes.toString());
				// Set sequence no
				connector.SetSequenceNo(sequence);
				// Update connector
				connector.Update();
				// Register this connector
				idMapper.registerLinkId(iMessage.getId(), connector.GetConnectorID());
				// Set Sparx-style message signature
				String signature = idMapper.applyMessageSignature(iMessage, connector);
				// Set PDATA2 and append
				String sql = "PDATA2 = '" + signature.replace("'", "''") + "', ";

				// Synchronous or asynchronous
				if (iMessage.isAsynchronous()) {
					sql = sql + "PDATA1 = 'Asynchronous', ";
				} else {
					sql = sql + "PDATA1 = 'Synchronous', ";
				}
				// Return flag
				if (iMessage.isReturnMessage()) {
					sql = sql + "PDATA4 = 1, ";
				} else {
					sql = sql + "PDATA4 = 0, ";
				}
				// Guard
				if (!iMessage.getGuard().isEmpty()) {
					sql = sql + "Btm_Mid_Label = '" + iMessage.getGuard().replace("'", "''") + "', ";
				}
				// Message kind
				sql = sql + "PDATA3 = 'Call', ";
				// Line color
				if (!message.getProperty("line.color").equals("#000000")) {
					sql = sql + "LineColor = " + SparxDiagramExporter.convertHexColor(message.getProperty("line.color"))
							+ ", ";
				}
				// Position
				Point2D[] msgPoints = message.getAllPoints();
				logger.trace("YPos: " + (int) msgPoints[0].getY());
				// SY is the offset of this message from where the previous one would leave the
				// next. For example, with origin Y 0 and a first message at y=200, SY = 135 - 200
				// = -65; the next position becomes 235, so a message at y=260 gets SY = -25.
				int ypos = messagePos.y - (int) msgPoints[0].getY();
				sql = sql + "PDATA5 = 'SX=0;SY=" + ypos + ";'";

				// Commit properties
				sql = "UPDATE t_connector SET " + sql + " WHERE Connector_ID = " + connector.GetConnectorID() + ";";
				repository.Execute(sql);

				// Advance message position
				messagePos.y = (int) msgPoints[0].getY() + 35;

				// Copy externaly defined elements
				SparxDiagramExporter.copyConnectorTags(iMessage, connector);

				// Continue to next item
				sequence++;
			}
		}
		// Export Activity diagram elements
		else if (diagram instanceof IActivityDiagram) {
			exportActivityDiagram((IActivityDiagram) diagram);
		}
		// Export State machine elements
		else if (diagram instanceof IStateMachineDiagram) {
			exportStateMachineDiagram((IStateMachineDiagram) diagram);
		}

	}

	/**
	 * Visit Class.
	 * 
	 * @param iClass
	 *            the class to export
	 * @param parentID
	 *            Parent Element ID
	 */
	@Override
	public final void visitClass(IClass iClass, int parentID) {

		// Get the ID of this element
		int elementID = idMapper.getElementId(iClass);
		// If ID is 0, this Element does not exist in EA
		if (elementID == 0) {
			return;
		}
		logger.log("Element3 EAID:" + String.valueOf(elementID));
		// Get the model element
		Element element = repository.GetElementByID(elementID);
		// Export element
		exportClassElement(iClass, element, parentID);

	}

	/**
	 * Visit Packages.
	 * 
	 * @param iPackage
	 *            package to visit
	 */
	@Override
	public final void visitPackage(IPackage iPackage) {

		// Get the ID of this element
		int elementID = idMapper.getElementId(iPackage);
		// If ID is 0, this Element does not exist in EA
		if (elementID == 0) {
			return;
		}
		logger.log("Package3 EAID:" + String.valueOf(elementID));

		// Get the model element
		Element element = repository.GetElementByID(elementID);

		// For each outgoing dependency
		for (IDependency dependency : iPackage.getClientDependencies()) {
			INamedElement supplier = dependency.getSupplier();
			if (supplier instanceof IElement) {
				exportRelationship(dependency, element, supplier, "Dependency", "", "");
			}
		}
	}

	/**
	 * Export Class Element
	 * 
	 * @param iClass
	 *            Source element
	 * @param element
	 *            Target element
	 * @param parentID
	 *            ID of parent
	 */
	private void exportClassElement(IClass iClass, Element element, int parentID) {
		// Log export
		logger.log("Element3:" + iClass.getName());
		// Iterate through attributes
		int clientID;
		int supplierID;
		for (IAttribute attribute : iClass.getAttributes()) {
			// Do we have an association to create?
			if (attribute.getAssociation() != null) {
				// Get the appropriate association connector
				IAssociation association = attribute.getAssociation();
				// Filter out visited associations and the opposite end
				if (!exportedAssociations.contains(association.getId())
						&& !association.getMemberEnds()[1].getId().equals(attribute.getId())) {
					// Skip unnamed
					if (association.getName() == null) {
						continue;
					}
					// Create connector
					Connector connector = (Connector) element.GetConnectors().AddNew(association.getName(),
							"Association");
					// Detect aggregation
					if (SparxDiagramExporter.isAggregationPair(association.getMemberEnds())) {
						connector.SetType("Aggregation");
					}
					// Set stereotypes
					connector.SetStereotypeEx(new StereotypeList(association.getStereotypes()).toString());
					// Export notes
					connector.SetNotes(idMapper.formatNotes(association.getDefinition(), true));
					// Handle navigation
					IAttribute client = null;
					IAttribute supplier;
					// For a plain association, end 0 is the client. For an aggregation, the whole
					// end becomes the supplier. If end 0 is composite and end 1 is not, end 1
					// becomes the client and end 0 the supplier.
					if (connector.GetType().equals("Association")) {
						client = association.getMemberEnds()[0];
						supplier = association.getMemberEnds()[1];
					} else {
						// Source and supplier end properties
						if (association.getMemberEnds()[1].isAggregate() || association.getMemberEnds()[1].isComposite()) {
							client = association.getMemberEnds()[0];
							supplier = association.getMemberEnds()[1];
						} else {
							client = association.getMemberEnds()[1];
							supplier = association.getMemberEnds()[0];
						}
					}
					// Get the IDs
					clientID = idMapper.getElementId(client.getType());
					if (clientID == 0) {
						logger.log("clientID == 0");
						continue;
					}
					connector.SetClientID(clientID);
					setEndProperties(connector.GetClientEnd(), client);
					// Supplier
					supplierID = idMapper.getElementId(supplier.getType());
					if (supplierID == 0) {
						logger.log("supplierID == 0");
						continue;
					}
					connector.SetSupplierID(supplierID);
					setEndProperties(connector.GetSupplierEnd(), supplier);
					// We have both connector ends, now set the direction
					if (client.getNavigability().equals("Navigable")) {
						if (supplier.getNavigability().equals("Navigable")) {
							// Bidirectional
							connector.SetDirection("Bi-Directional");
						} else {
							// Navigable source
							connector.SetDirection("Destination -> Source");
						}
					} else if (supplier.getNavigability().equals("Navigable")) {
						// Navigable destination
						connector.SetDirection("Source -> Destination");
					} else {
						// Non-Navigable
						if (connector.GetType().equals("Aggregation")) {
							// A non-navigable aggregation still points from the part (client) to
							// the whole (supplier).
							connector.SetDirection("Source -> Destination");
						} else {
							// Unknown
							connector.SetDirection("Unspecified");
						}
					}
					// Track association
					exportedAssociations.add(association.getId());
					// Saved first so the tags and constraints below belong to a stored connector
					connector.Update();
					// Copy externaly defined elements
					connector.SetAlias(SparxDiagramExporter.copyConnectorTags(association, connector));
					// Handle Constraints
					exportConstraints(association, connector);
					// Update connector
					connector.Update();

					// Register this connector's ID
					idMapper.registerLinkId(association.getId(), connector.GetConnectorID());

					// If we have a link class attached to the association
					if (association instanceof IClass) {
						int classID = idMapper.getElementId(association);
						if (classID == 0) {
							continue;
						}
						// Associate the two elements
						Element linkClass = repository.GetElementByID(classID);
						linkClass.CreateAssociationClass(connector.GetConnectorID());
					}
				}
			}
		}
		// For each client realization
		for (IRealization realization : iClass.getClientRealizations()) {
			IElement supplier = realization.getSupplier();
			exportRelationship(realization, element, supplier, "Realization", "", "");
		}
		// For each generalization
		for (IGeneralization generalization : iClass.getGeneralizations()) {
			IElement supplier = generalization.getSuperType();
			exportRelationship(generalization, element, supplier, "Generalization", "", "");
		}
		// For each client dependency
		for (IDependency dependency : iClass.getClientDependencies()) {
			INamedElement supplier = dependency.getSupplier();
			if (supplier instanceof IElement) {
				exportRelationship(dependency, element, supplier, "Dependency", "", "");
			}
		}
		// For each template binding
		for (ITemplateBinding binding : iClass.getTemplateBindings()) {
			IClass supplier = binding.getTemplate();
			if (supplier instanceof IElement) {
				// Passing "bind" as the stereotype means the binding's own stereotypes are not
				// used.
				exportRelationship(binding, element, supplier, "Dependency", "bind", "");
			}
		}
		// For each Client Usage
		for (IUsage usage : iClass.getClientUsages()) {
			INamedElement supplier = usage.getSupplier();
			if (supplier instanceof IElement) {
				exportRelationship(usage, element, supplier, "Dependency", "", "");
			}
		}
		// If a parentID was set, create a Nesting connector
		if (parentID != 0) {
			Connector connector = (Connector) element.GetConnectors().AddNew("", "Nesting");
			connector.SetDirection("Destination -> Source");
			connector.SetSupplierID(parentID);
			connector.SetClientID(element.GetElementID());
			connector.Update();
		}

		// USE CASES
		if (iClass instanceof IUseCase) {

			IUseCase useCase = (IUseCase) iClass;
			// For each include relationship
			for (IInclude include : useCase.getIncludes()) {
				IUseCase supplier = include.getAddition();
				if (supplier instanceof IElement) {
					exportRelationship(include, element, supplier, "UseCase", "", "Includes");
				}
			}
			// For each extend relationship
			for (IExtend extend : useCase.getExtends()) {
				IUseCase supplier = extend.getExtendedCase();
				if (supplier instanceof IElement) {
					exportRelationship(extend, element, supplier, "UseCase", "", "Extends");
				}
			}
			// Get extension points
			StereotypeList extPoints = new StereotypeList();
			for (IExtentionPoint point : useCase.getExtensionPoints()) {
				// Extension point names are joined through StereotypeList, the same way stereotype
				// lists are written.
				extPoints.add(point.getName());
			}
			// Set value
			element.SetExtensionPoints(extPoints.toString());
			// Commit
			element.Update();
		}

	}

	/**
	 * Set end point properties.
	 * 
	 * @param epoint
	 *            ConnectorEnd to set
	 * @param end
	 *            Attribute end
	 */
	private void setEndProperties(ConnectorEnd epoint, IAttribute end) {
		// Cardinality
		if (end.getMultiplicity().length > 0) {
			// Only the first multiplicity range is written. An end with no range keeps the
			// connector end's existing cardinality.
			epoint.SetCardinality(SparxDiagramExporter.formatMultiplicity(end.getMultiplicity()[0]));
		}
		// Role
		epoint.SetRole(end.getName());
		// Visibility
		epoint.SetVisibility(SparxDiagramExporter.getVisibilityName(end));
		// Derived
		epoint.SetDerived(end.isDerived());
		epoint.SetContainment("Unspecified");
		// Aggregation
		if (end.isComposite()) {
			// None = 0, Shared = 1, Composite = 2
			epoint.SetAggregation(2);
		} else if (end.isAggregate()) {
			// An end that is neither composite nor aggregate keeps the aggregation value it
			// already has. Composite is checked first and takes precedence.
			epoint.SetAggregation(1);
		}
		// Commit
		epoint.Update();
	}

	/**
	 * Export a relationship as a connector.
	 * 
	 * @param source
	 *            Source relationship
	 * @param client
	 *            Client element
	 * @param supplier
	 *            Supplier element
	 * @param type
	 *            Relationship type
	 * @param stereotype
	 *            Name of stereotype
	 * @param subType
	 *            Connector sub-type
	 */
	private void exportRelationship(INamedElement source, Element client, IElement supplier, String type,
			String stereotype, String subType) {
		// Check if both sides exist
		if (source == null || client == null || supplier == null) {
			// Nothing is created unless the relationship, client and supplier are all present and
			// the supplier has an element ID.
			return;
		}
		// Ensure that the supplier exists
		int supplierID = idMapper.getElementId(supplier);
		if (supplierID == 0) {
			return;
		}
		// OK To proceed
		Connector connector = (Connector) client.GetConnectors().AddNew(source.getName(), type);
		// Set properties
		connector.SetClientID(client.GetElementID());
		connector.SetDirection("Source -> Destination");
		connector.SetSupplierID(idMapper.getElementId(supplier));
		// Update connector
		connector.Update();
		// Set stereotype rule
		if (stereotype.equals("")) {
			// An empty stereotype means "use the relationship's own stereotypes". For a
			// Realization, "realize" is dropped because the connector type already carries it.
			StereotypeList stereotypes = new StereotypeList(source.getStereotypes());
			if (type.equals("Realization")) {
				stereotypes.remove("realize");
			}
			// Set stereotypes
			stereotype = stereotypes.toString();
		}
		// Commit stereotypes
		connector.SetStereotypeEx(stereotype);
		// Set sub-type
		if (!subType.isEmpty()) {
			connector.SetSubtype(subType);
		}
		// Notes
		connector.SetNotes(idMapper.formatNotes(source.getDefinition(), true));
		// Copy externaly defined elements
		connector.SetAlias(SparxDiagramExporter.copyConnectorTags(source, connector));
		// Commit
		connector.Update();

		// Register this connector
		idMapper.registerLinkId(source.getId(), connector.GetConnectorID());
		// Handle Constraints
		exportConstraints(source, connector);
	}

	/**
	 * Export Constraints for a connector.
	 * 
	 * @param relationship
	 *            Relationship to export
	 * @param connector
	 *            Target connector
	 */
	private void exportConstraints(INamedElement relationship, Connector connector) {
		// For each inline constraint
		for (IConstraint constraint : relationship.getConstraints()) {
			// Create the connector constraint
			ConnectorConstraint conn = (ConnectorConstraint) connector.GetConstraints().AddNew("", "");
			// Set the name
			conn.SetName(constraint.getName());
			// Export the expression
			conn.SetNotes(idMapper.formatNotes(constraint.getSpecification(), false));
			// Set type (always invariant for JUDE)
			conn.SetType(Messages.localize("EA_INVARIANT"));
			// Commit the constraint
			conn.Update();
		}
	}

	/**
	 * Export activity diagram flows.
	 * 
	 * @param diagram
	 *            Current Activity diagram
	 */
	private void exportActivityDiagram(IActivityDiagram diagram) {
		// Get the activity
		IActivity activity = diagram.getActivity();
		// Get the flows
		IFlow[] flows = activity.getFlows();
		for (IFlow flow : flows) {
			// Get source and target IDs
			int sourceID = idMapper.getElementId(flow.getSource());
			int targetID = idMapper.getElementId(flow.getTarget());
			// Get the source element
			Element source = repository.GetElementByID(sourceID);
			// If element is not ready for connection, skip it
			if (source == null) {
				continue;
			}
			// Create the connector
			Connector connector = (Connector) source.GetConnectors().AddNew("", "ControlFlow");
			// Determine if this should be an object flow
			if (flow.getSource() instanceof IObjectNode || flow.getTarget() instanceof IObjectNode) {
				connector.SetType("ObjectFlow");
			}
			// Set source and supplier
			connector.SetClientID(sourceID);
			connector.SetSupplierID(targetID);
			connector.SetDirection("Source -> Destination");
			// Set guard
			connector.SetTransitionGuard(flow.getGuard());
			// Set action
			connector.SetName(flow.getAction());
			// Commit
			connector.Update();
			// Register this connector
			idMapper.registerLinkId(flow.getId(), connector.GetConnectorID());
			// Import item tags
			SparxDiagramExporter.copyConnectorTags(flow, connector);
		}

	}

	/**
	 * Export State machine diagram items.
	 * 
	 * @param diagram
	 *            Current State machine diagram
	 */
	private void exportStateMachineDiagram(IStateMachineDiagram diagram) {
		// Get the State machine
		IStateMachine stateMachine = diagram.getStateMachine();
		// Get the flows
		ITransition[] transitions = stateMachine.getTransitions();
		// For each transition
		for (ITransition transition : transitions) {
			// Get source and target IDs
			int sourceID = idMapper.getElementId(transition.getSource());
			int targetID = idMapper.getElementId(transition.getTarget());
			// Skip if IDs are 0
			if (sourceID == 0 || targetID == 0) {
				continue;
			}
			// Get the source element
			Element source = repository.GetElementByID(sourceID);
			// If element is not ready for connection, skip it
			if (source == null) {
				continue;
			}
			// Create the connector
			Connector connector = (Connector) source.GetConnectors().AddNew(transition.getName(), "StateFlow");
			// Set source and supplier
			connector.SetClientID(sourceID);
			connector.SetSupplierID(targetID);
			connector.SetDirection("Source -> Destination");
			// Set guard
			connector.SetTransitionGuard(transition.getGuard());
			// Set action
			connector.SetTransitionAction(transition.getAction());
			// Set event
			connector.SetTransitionEvent(transition.getEvent());
			// Commit
			connector.Update();
			// Register this connector
			idMapper.registerLinkId(transition.getId(), connector.GetConnectorID());
			// Copy tags
			SparxDiagramExporter.copyConnectorTags(transition, connector);
			// Handle relationship trigger
			if (!transition.getEvent().isEmpty()) {

				// Check for existing trigger
				String guid = getTriggerGuid(transition.getEvent());
				// Create if not found
				if (guid.isEmpty()) {
					// Create a new Trigger element
					Element element = null;
					org.sparx.Package eaPackage = null;
					Diagram eaDiagram = repository.GetDiagramByID(idMapper.getDiagramId(diagram));
					if (eaDiagram == null) {
						// Without the EA diagram there is nowhere to create the trigger, so no
						// xref row is written.
						guid = "";
					} else {
						// A diagram with no parent element gets its trigger in its package.
						// Otherwise the trigger goes under the parent element.
						if (eaDiagram.GetParentID() == 0) {
							eaPackage = repository.GetPackageByID(eaDiagram.GetPackageID());
							element = (Element) eaPackage.GetElements().AddNew(transition.getEvent(), "Trigger");
						} else {
							Element parent = repository.GetElementByID(eaDiagram.GetParentID());
							element = (Element) parent.GetElements().AddNew(transition.getEvent(), "Trigger");
						}
						// Commit the new element
						element.Update();
						// Get the GUID
						guid = element.GetElementGUID();
						// Store in our IDs list
						triggerIds.put(transition.getEvent(), guid);
						logger.log("Trigger: " + transition.getEvent());
					}
				}
				// Create the trigger if it exists
				if (!guid.isEmpty()) {
					// Generate an XRef
					String sql = "INSERT INTO t_xref (XrefID,Name,Type,Behavior,Description,Client) VALUES ('";
					UUID uuid = UUID.randomUUID();
					sql = sql + "{" + uuid.toString() + "}" + "','MOFProps','connector property','trigger','" + guid
							+ "','" + connector.GetConnectorGUID() + "');";
					repository.Execute(sql);
				}
			}
		}
	}

	/**
	 * Get the next message in the diagram based on y location.
	 * 
	 * @param diagram
	 *            Sequence diagram
	 * @param lastY
	 *            Last y location
	 * @return the next message
	 */
	private ILinkPresentation getNextMessage(ISequenceDiagram diagram, double lastY) {
		ILinkPresentation next = null;
		double testY;
		double nextY = 0;
		try {
			for (IPresentation presentation : diagram.getPresentations()) {
				// Filter out non-messages
				if (!presentation.getType().equals("Message")) {
					continue;
				}
				// Get y value
				testY = ((ILinkPresentation) presentation).getAllPoints()[0].getY();
				// Filter out values <= lastY
				if (testY <= lastY) {
					continue;
				}
				// If y value is smaller or next is 0
				if (nextY > testY || nextY == 0) {
					nextY = testY;
					next = (ILinkPresentation) presentation;
				}
			}
		} catch (InvalidUsingException e) {
			logger.logIfEnabled("getNextMessage Error:" + e.getMessage(), true);
			return null;
		}
		return next;
	}

	/**
	 * Get Trigger GUID.
	 * 
	 * @param eventName
	 *            Event name
	 * @return GUID if found
	 */
	private String getTriggerGuid(String eventName) {
		// Check for existing trigger
		if (!triggerIds.containsKey(eventName)) {
			// An empty string means no trigger exists yet for this event.
			return "";
		} else {
			return triggerIds.get(eventName);
		}
	}

	/**
	 * Export Node links.
	 * 
	 * @param currentNode
	 *            the node
	 */
	public final void exportNodeLinks(INodePresentation currentNode) {
		// New element
		Element element = null;

		// Process depending on type
		for (ILinkPresentation link : currentNode.getLinks()) {
			// Check that we have not processed this link already
			if (!exportedLinks.contains(link.getID())) {
				String type = "";
				// Get the link type
				// If model is not null
				if (link.getModel() != null) {
					// If association
					if (link.getModel() instanceof IAssociation) {
						type = "Association";
						// If dependency
					} else if (link.getModel() instanceof IDependency) {
						type = "Dependency";
						// If realization
					} else if (link.getModel() instanceof IRealization) {
						type = "Realization";
					}
				}
				// Otherwise determine the type from the presentation
				if (type.equals("")) {
					switch (link.getType()) {
					// Links converted to object links
					case "LifelineLink":
					case "Link":
						type = "ObjectLink";
						break;
					case "Connector":
						type = "Connector";
						break;
					case "NoteAnchor":
						type = "NoteLink";
						break;
					// Do nothing
					default:
						logger.log("Unknown LinkType: " + link.getType());
						break;
					}
				}
				if (!type.equals("")) {
					logger.trace("Found:" + type);
				} else {
					continue;
				}

				// Get the IDs
				int sourceID = idMapper.getElementIdForPresentation(link.getSourceEnd());
				if (sourceID == 0) {
					continue;
				}
				int targetID = idMapper.getElementIdForPresentation(link.getTargetEnd());
				if (targetID == 0) {
					int noteID;
					// Special case if a note
					if (type.equals("NoteLink")) {
						// If able to locate note
						noteID = idMapper.getLinkId(link.getTargetEnd().getModel());
						if (noteID != 0) {
							exportedLinks.addAll(exportNoteAnchors(currentNode));
						}
					}
					continue;
				}

				logger.trace("sourceID:" + String.valueOf(sourceID));
				logger.trace("targetID:" + String.valueOf(targetID));

				element = repository.GetElementByID(sourceID);
				// If element is not ready for connection, exit
				if (element == null) {
					// This return stops processing of all remaining links of this node, not just
					// this one.
					return;
				}

				// We have what we need, now create the connector
				Connector connector = (Connector) element.GetConnectors().AddNew("", "Association");
				// Determine connector type
				if (type.equals("ObjectLink") || type.equals("Connector")) {
					// Object links and connectors are stored as plain associations with no
					// direction.
					type = "Association";
					connector.SetDirection("Unspecified");
				}
				connector.SetType(type);
				// Set source and target; a note link runs from the anchored shape to the note,
				// which DiagramConnectorWriter reverses when it draws the line
				connector.SetClientID(type.equals("NoteLink") ? targetID : sourceID);
				connector.SetSupplierID(type.equals("NoteLink") ? sourceID : targetID);
				// Commit
				connector.Update();
				exportedLinks.add(link.getID());

				// Register this connector
				if (link.getModel() != null) {
					idMapper.registerLinkId(link.getModel().getId(), connector.GetConnectorID());
				} else {
					idMapper.registerLinkId(link.getID(), connector.GetConnectorID());
				}
			}

		}

	}

	/**
	 * Export note anchors for non-linked objects.
	 * 
	 * @param currentNode
	 *            Current node for processing
	 * @return a StereotypeList containing a list of processed links
	 */
	private StereotypeList exportNoteAnchors(INodePresentation currentNode) {
		// Iteration
		int count = 1;
		// Connector ID
		int connectorID;
		// Anchor text
		String anchor = "";
		// List of processed links
		StereotypeList idrefs = new StereotypeList();

		for (ILinkPresentation note : currentNode.getLinks()) {
			if (note.getType().equals("NoteAnchor")) {
				connectorID = idMapper.getLinkId(note.getTargetEnd().getModel());
				if (connectorID != 0) {
					// Each resolved anchor adds one numbered entry. Anchors to connectors 12 and
					// 15 give "idref1=12;idref2=15;". The count only grows on a match.
					anchor = anchor + "idref" + count + "=" + connectorID + ";";
					count++;
					// Track processed links
					idrefs.add(note.getID());
				}
			}
		}

		// Get current element and update it
		int owningID = idMapper.getElementIdForPresentation(currentNode);
		// The idref list is returned even when the owning node has no element ID. In that case
		// nothing is written.
		if (owningID != 0) {
			// Execute SQL
			String sql = "UPDATE t_object SET NType = 1, PDATA4 = '" + anchor + "' WHERE Object_ID = " + owningID;
			repository.Execute(sql);
		}
		return idrefs;
	}

	/**
	 * Format formating Parameters.
	 * 
	 * @param name
	 *            Name
	 * @param value
	 *            Value
	 * @return formatted value
	 */
	public static String formatProperty(String name, String value) {
		// Ensure that we have something valid.
		if (value.isEmpty() || value.equals("-1")) {
			return "";
		}
		return name + "=" + value + ";";
	}

}
