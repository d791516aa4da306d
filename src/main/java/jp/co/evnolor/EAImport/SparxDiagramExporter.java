/*
 * Keeps the id mappings between a source UML model and a Sparx repository, creates diagram
 * objects, and converts model values into the forms the repository stores. One shared instance
 * holds four maps: element ids, link ids and diagram ids keyed by source id strings, and node
 * presentations keyed by the presentation objects. Call setRepository before createDiagramObject,
 * formatNotes or applyMessageSignature, since they use the repository it stores.
 * createDiagramObject picks a repository type from the kind of source element, saves the object
 * and records its id. exportPresentations then hands each recorded presentation back to
 * ModelImporter. Every lookup returns 0 when nothing is registered.
 */
package jp.co.evnolor.EAImport;

import com.change_vision.jude.api.inf.model.IAttribute;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.ICombinedFragment;
import com.change_vision.jude.api.inf.model.IComment;
import com.change_vision.jude.api.inf.model.IComponent;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IInstanceSpecification;
import com.change_vision.jude.api.inf.model.IInteractionOperand;
import com.change_vision.jude.api.inf.model.IInteractionUse;
import com.change_vision.jude.api.inf.model.ILifeline;
import com.change_vision.jude.api.inf.model.IMessage;
import com.change_vision.jude.api.inf.model.IMultiplicityRange;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.INode;
import com.change_vision.jude.api.inf.model.IOperation;
import com.change_vision.jude.api.inf.model.IParameter;
import com.change_vision.jude.api.inf.model.IPartition;
import com.change_vision.jude.api.inf.model.ITaggedValue;
import com.change_vision.jude.api.inf.presentation.ILinkPresentation;
import com.change_vision.jude.api.inf.presentation.INodePresentation;
import com.change_vision.jude.api.inf.presentation.IPresentation;

import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;

import org.sparx.Collection;
import org.sparx.Connector;
import org.sparx.ConnectorTag;
import org.sparx.Element;
import org.sparx.Method;
import org.sparx.MethodTag;
import org.sparx.Parameter;
import org.sparx.Partition;
import org.sparx.Repository;
import org.sparx.TaggedValue;

public final class SparxDiagramExporter {
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static SparxDiagramExporter instance = new SparxDiagramExporter();
    /**
     * Null until setRepository runs.
     */
    private Repository repository;
    /**
     * Assigned only in setRepository, so the trace and log calls in createDiagramObject need that
     * call first.
     */
    private Logger statusReporter;
    // associations<Asta guid, EA id>
    private HashMap<String, Integer> elementIds;
    /**
     * One map serves two kinds of key: model element ids read by getLinkId, and link presentation
     * ids read by getLinkIdByPresentation.
     */
    private HashMap<String, Integer> linkIds;
    private HashMap<String, Integer> diagramIds;
    /**
     * Filled by createDiagramObject for every saved object that has a presentation, including
     * boundaries and text that have no model element. exportPresentations walks its keys.
     */
    private HashMap<INodePresentation, Integer> presentationIds;
    
    private SparxDiagramExporter() {
        this.elementIds = new HashMap<>();
        this.linkIds = new HashMap<>();
        this.diagramIds = new HashMap<>();
        this.presentationIds = new HashMap<>();
    }

    public final void setRepository(Repository repository) {
        this.repository = repository;
        this.statusReporter = Logger.getInstance();
    }
    
    /**
     * Empties all four id maps.
     */
    @Override
    public final void finalize() {
        this.elementIds.clear();
        this.linkIds.clear();
        this.diagramIds.clear();
        this.presentationIds.clear();
    }

    // singleton
    public static SparxDiagramExporter getInstance() { 
        return SparxDiagramExporter.instance;
    }
    
    // ********** Register **********
    
    public final void registerElementId(String astaId, int eaId) {
        // A zero id or an empty key is ignored, so 0 keeps meaning "not registered" in every
        // lookup. A repeated key overwrites the earlier id.
        if (eaId == 0 || astaId.isEmpty()) {
            return;
        }
        this.elementIds.put(astaId, eaId);
    }

    public final void registerLinkId(String astaId, int eaId) {
        if (eaId == 0 || astaId.isEmpty()) {
            return;
        }
        this.linkIds.put(astaId, eaId);
    }
    
    /**
     * Returns 0 for a null element or an unregistered id. Callers such as createDiagramObject pass
     * that 0 on unchecked, for example to SetClassifierID.
     */
    public final int getElementId(IElement elem) {

        if (elem == null) {
            return 0;
        }

        return this.getElementIdByKey(elem.getId());
    }

    public final int getElementIdByKey(String key) {

        if (this.elementIds.containsKey(key) == false) {
            return 0;
        }
        
        return this.elementIds.get(key);
    }


    public final void registerDiagramId(String astaId, int eaId) {
        if (eaId == 0 || astaId.isEmpty()) {
            return;
        }
        this.diagramIds.put(astaId, eaId);
    }

    /**
     * Same contract as getElementId, but it reads the diagram map.
     */
    public final int getDiagramId(IDiagram dia) {

        if (dia == null) {
            return 0;
        }

        if (this.diagramIds.containsKey(dia.getId()) == false) {
            return 0;
        }

        return this.diagramIds.get(dia.getId());
    }
    
    public final int getLinkId(IElement elem) {

        if (elem == null) {
            return 0;
        }

        if (this.linkIds.containsKey(elem.getId()) == false) {
            return 0;
        }

        return this.linkIds.get(elem.getId());        
    }

    /**
     * Reads the shared link map, using the presentation's own id instead of a model id.
     */
    public final int getLinkIdByPresentation(ILinkPresentation linkpre) {
        
        if (linkpre == null) {
            return 0;
        }
        
        if (this.linkIds.containsKey(linkpre.getID()) == false) {
            return 0;
        }
        
        return this.linkIds.get(linkpre.getID());
    }

    
    // ********** データ変換用 **********
    
    public static String getVisibilityName(INamedElement element) {
        // Flags are tested in the order package, protected, private, public. The first one set
        // wins, and an element with none set gives "".
        if (element.isPackageVisibility()) {
            return "package";
        }
        else if (element.isProtectedVisibility()) {
            return "protected";
        }
        else if (element.isPrivateVisibility()) {
            return "private";
        }
        else if (element.isPublicVisibility()) {
            return "public";
        }
        
        return "";
    }

    /**
     * -1 stands for an unbounded bound and a lower bound of -100 yields "". For example, 0 and -1
     * give "0..*", 2 and 5 give "2..5", and 1 and 1 give "1".
     */
    public static String formatMultiplicity(IMultiplicityRange mult) {
        
        String ret;
        if (mult.getLower() == -100) {
            return "";
        }
        else if (mult.getLower() == -100 ||
                 mult.getLower() == -1) {
            ret = "*";
        }
        else {
            ret = Integer.toString(mult.getLower());
        }
        
        if (mult.getUpper() == -1) {
            if (ret.equals("*")) {
                return "*";
            }
            else {
                return ret + "..*";
            }
        }
        else {
            if (mult.getLower() != mult.getUpper()) {
                if (ret.equals("*")) {
                    ret = Integer.toString(mult.getUpper());
                }
                else {
                    ret += ".." + mult.getUpper();
                }
            }
        }
        
        return ret;
    }

    
    /**
     * Only the first stereotype is checked, so {"boundary", "actor"} gives false.
     */
    public static boolean hasActorStereotype(IClass element) {
        String[] stereotypes = element.getStereotypes();
        if (stereotypes.length == 0) {
            return false;
        }
        
        if (stereotypes[0].equals("actor")) {
            return true;
        }
        
        return false;
    }

    // ********** DiagramObject **********

    public static Point getDiagramOrigin(IDiagram diagram) {

        // Positive coordinates are clamped to 0, so the origin never lies right of or below (0,0).
        // A bound rect at (120, -30) gives (0, -30).
        Point ret = new Point();
        ret.x = (int)diagram.getBoundRect().getX();
        ret.y = (int)diagram.getBoundRect().getY();

        if (ret.x > 0) {
            ret.x = 0;
        }
        if (ret.y > 0) {
            ret.y = 0;
        }

        return ret;        
    }

    /**
     * Adds a repository element for one diagram node and returns its new id. It returns 0 when the
     * parent cannot be found, the text is empty, the partition is skipped, the lifeline is on an
     * unsupported diagram, or no type could be chosen.
     */
    public final int createDiagramObject(INodePresentation nodepre, IElement elem, int packageId, int parentId,
                                         String diagramType) {
        
        // 親要素の準備
        Collection collection;
        // A nonzero parent element id takes precedence over packageId. The new object becomes a
        // child of that element.
        if (parentId != 0) {
            Element parentElement = this.repository.GetElementByID(parentId);
            if (parentElement == null) {
                return 0;
            }
                
            collection = parentElement.GetElements();
        }
        else {
            org.sparx.Package parentElement = this.repository.GetPackageByID(packageId);
            if (parentElement == null) {
                return 0;
            }
                
            collection = parentElement.GetElements();
        }
            

        String type = "";
        String name = "";
        String notes = "";
        // Added with a placeholder type. The real type chosen below is set with SetType before
        // Update.
        Element newObj = (Element)collection.AddNew("", "Class");

        // Without a model element, the presentation decides the type. A null presentation gives a
        // message endpoint with subtype 2. A rectangle gives a Boundary, and a text gives a Text
        // whose notes are its label.
        if (elem == null) {

            if (nodepre == null) {
                type = "MessageEndpoint";
                newObj.SetSubtype(2);
            }
            else if (nodepre.getType().equals("Rectangle")) {
                type = "Boundary";
            }
            else if (nodepre.getType().equals("Text")) {
                notes = formatNotes(nodepre.getLabel(), false);
                if (notes.isEmpty()) {
                    return 0;
                }
                type = "Text";
            }

        }
        else if (elem instanceof INamedElement) {
            
            name = ((INamedElement)elem).getName();
            // The definition becomes the notes by default. Comments replace this with their body
            // below.
            notes = formatNotes(((INamedElement)elem).getDefinition(), true);
            
            if (elem instanceof IComment) {
                type = "Note";
                notes = formatNotes(((IComment)elem).getBody(), true);
            }
            else if (elem instanceof IPartition) {
                type = "ActivityPartition";
                // Partitions whose names begin with the Japanese or English word for dimension are
                // not exported.
                if (((INamedElement)elem).getName().startsWith("ディメンジョン") ||
                    ((INamedElement)elem).getName().startsWith("Dimension")) {
                    return 0;
                }
            }
            else if (elem instanceof IInstanceSpecification) {
                IInstanceSpecification ispe = (IInstanceSpecification)elem;
                
                // With no classifier the instance is a plain Object. Otherwise a node or component
                // classifier sets the type, and the classifier's id and stereotypes are copied
                // across.
                IClass classifier = ispe.getClassifier();
                
                if (classifier == null) {
                    type = "Object";
                }
                else {
                    if (classifier instanceof INode) {
                        type = "Node";
                    }
                    else if (classifier instanceof IComponent) {
                        type = "Component";
                    }
                    else {
                        type = "Object";
                    }
                    
                    newObj.SetClassifierID(this.getElementId(classifier));
                    StereotypeList sl = new StereotypeList(classifier.getStereotypes());
                    newObj.SetStereotypeEx( sl.toString() );
                }
            }
            else if (elem instanceof ICombinedFragment) {
                type = "InteractionFragment";
                
                ICombinedFragment combinedFragment = (ICombinedFragment)elem;
                
                // Each combined-fragment operator maps to a fixed subtype number. If no operator
                // flag is set, the subtype stays 0.
                int ostype = 0;
                if (combinedFragment.isAssert()) {
                    ostype = 7;
                }
                else if (combinedFragment.isBreak()) {
                    ostype = 2;
                }
                else if (combinedFragment.isConsider()) {
                    ostype = 11;
                }
                else if (combinedFragment.isCritical()) {
                    ostype = 5;
                }
                else if (combinedFragment.isIgnore()) {
                    ostype = 10;
                }
                else if (combinedFragment.isLoop()) {
                    ostype = 4;
                }
                else if (combinedFragment.isNeg()) {
                    ostype = 6;
                }
                else if (combinedFragment.isOpt()) {
                    ostype = 1;
                }
                else if (combinedFragment.isPar()) {
                    ostype = 3;
                }
                else if (combinedFragment.isSeq()) {
                    ostype = 9;
                }
                else if (combinedFragment.isStrict()) {
                    ostype = 8;
                }
                
                newObj.SetSubtype(ostype);

                // One partition of size 40 is made per operand, named by its guard. An empty guard
                // gets the localized unknown label.
                for (IInteractionOperand interactionOperand : combinedFragment.getInteractionOperands()) {

                    Partition prt = (Partition)newObj.GetPartitions().AddNew("", "");

                    if (interactionOperand.getGuard().isEmpty()) {
                        prt.SetName(Messages.localize("EA_UNKNOWN"));
                    }
                    else {
                        prt.SetName(interactionOperand.getGuard());
                    }

                    prt.SetSize(40);
                }
            }
            else if (elem instanceof IInteractionUse) {
                type = "InteractionOccurrence";
            }
            else if (elem instanceof ILifeline) {
                // Lifelines are exported only for Collaboration and Sequence diagrams. Any other
                // diagramType returns 0.
                switch (diagramType) {
                    case "Collaboration":
                        type = "Object";
                        break;
                    case "Sequence":
                        type = "Sequence";
                        break;
                    default:
                        return 0;
                }
                
                ILifeline lifeline = (ILifeline)elem;
                IClass base = lifeline.getBase();
                if (base != null) {
                    newObj.SetClassifierID(this.getElementId(base));
                    StereotypeList sl = new StereotypeList(base.getStereotypes());
                    newObj.SetStereotypeEx( sl.toString() );
                }
            }
            else if (elem instanceof IAttribute) {
                
                type = "Object";
                // Only the first multiplicity range is used, formatted by formatMultiplicity.
                if (((IAttribute)elem).getMultiplicity().length > 0) {
                    newObj.SetMultiplicity(formatMultiplicity(((IAttribute)elem).getMultiplicity()[0]));
                }
            }
        }

        this.statusReporter.trace("DiagramObject: " + type + ":" + name);

        // An unresolved type is logged with the presentation's type and label, and the object is
        // not saved.
        if (type.isEmpty()) {
            this.statusReporter.log("NotFoundType : " + nodepre.getType() + " : " + nodepre.getLabel());
            return 0;
        }
        
        newObj.SetName(name);
        newObj.SetType(type);
        newObj.SetNotes(notes);
        
        // If no stereotypes were set above, the element's own stereotypes are used. Otherwise the
        // ones already set are kept. Either way buildStereotypeString filters them.
        if (elem != null) {
            if (newObj.GetStereotypeEx().isEmpty()) {
                StereotypeList sl = new StereotypeList(elem.getStereotypes());
                newObj.SetStereotypeEx(SparxDiagramExporter.buildStereotypeString(sl));
            }
            else {
                StereotypeList sl = new StereotypeList(newObj.GetStereotypeEx());
                newObj.SetStereotypeEx(SparxDiagramExporter.buildStereotypeString(sl));
            }
            
            // Applies only when no parent id was passed. The presentation's parent model becomes
            // the parent if it was registered earlier. A failure in SetParentID is ignored so the
            // object is still saved.
            if (parentId == 0 &&
                nodepre.getParent() != null &&
                nodepre.getParent().getModel() != null) { 
                int parentElemId = this.getElementId(nodepre.getParent().getModel());
                if (parentElemId != 0) {
                    try {
                        newObj.SetParentID(parentElemId);
                    }
                    catch (Exception e) {}
                }
            }
        }
        
        // Saves the object. The id read below is taken after this call.
        newObj.Update();
        
        // Message endpoints have no presentation, so they are returned without being recorded in
        // any map.
        if (nodepre == null) {
            return newObj.GetElementID();
        }
        
        if (elem != null) {
            this.registerElementId(elem.getId(), newObj.GetElementID());
        }
        // Recorded by presentation even when elem is null, so getElementIdForPresentation can
        // still find boundaries and text.
        this.presentationIds.put(nodepre, newObj.GetElementID());

        if (elem instanceof IInteractionUse) {
            // The referenced diagram's id is written into PDATA1 by a direct SQL update. This
            // happens only if that diagram was registered before this call.
            int diagramId = this.getDiagramId(((IInteractionUse)elem).getSequenceDiagram());
            if (diagramId != 0) {
                this.repository.Execute("UPDATE t_object SET PDATA1 = '" + diagramId + "'" +
                                        " WHERE Object_ID = " + newObj.GetElementID());
            }
        }
        else if (elem instanceof IAttribute) {

            // The attribute object becomes a Part. PDATA1 receives the GUID of the element
            // registered for the attribute's type, or "" if that type has no registered element.
            Element ownerType = this.repository.GetElementByID(this.getElementId(((IAttribute)elem).getType()));
            String ownerName = "";
            if (ownerType == null) {
                ownerName = "";
            }
            else {
               ownerName = ownerType.GetElementGUID();
            }
            this.repository.Execute("UPDATE t_object SET Object_Type = 'Part', PDATA1 = '" + ownerName + "'" +
                                    " WHERE Object_ID = " + newObj.GetElementID());
        }

        return newObj.GetElementID();
    }

    public final void exportPresentations(ModelImporter modelImporter) {
        
        // Run this only after all createDiagramObject calls, since it visits just the
        // presentations recorded so far. HashMap order is unspecified, so links are exported in no
        // fixed order.
        for (INodePresentation nodepre : this.presentationIds.keySet()) {
            modelImporter.exportNodeLinks(nodepre);
        }
    }

    /**
     * Non-node presentations give 0. A presentation with a model is resolved only through the
     * element map, with no fallback. Only one without a model uses the presentation map.
     */
    public final int getElementIdForPresentation(IPresentation pre) {

        if (pre == null) {
            return 0;
        }

        if (!(pre instanceof INodePresentation)) {
            return 0;
        }
        
        if (pre.getModel() != null) {
            return this.getElementId(pre.getModel());
        }

        if (!this.presentationIds.containsKey(pre)) {
            return 0;
        }
        
        return this.presentationIds.get(pre);
    }

    
    // ********** TV **********

    public static void copyTaggedValues(INamedElement elem, Element newObj) {
        
        // Each key/value pair becomes a new tagged value on newObj, saved one at a time by Update.
        for (ITaggedValue taggedValue : elem.getTaggedValues()) {
            TaggedValue eaTag = (TaggedValue)newObj.GetTaggedValues().AddNew("", "");
            eaTag.SetName(taggedValue.getKey());
            eaTag.SetValue(taggedValue.getValue());
            eaTag.Update();
        }
    }

    /**
     * Copies the tags like copyTaggedValues. It also returns the value of the alias tag, where the
     * last match wins, or "" if the tag is absent.
     */
    public static String copyConnectorTags(INamedElement elem, Connector newObj) {
        
        String sourceText = "";
        
        for (ITaggedValue taggedValue : elem.getTaggedValues()) {
            ConnectorTag eaTag = (ConnectorTag)newObj.GetTaggedValues().AddNew("", "");
            eaTag.SetName(taggedValue.getKey());
            eaTag.SetValue(taggedValue.getValue());
            eaTag.Update();
            
            if (taggedValue.getKey().equals("jude.multi_language.alias1")) {
                sourceText = taggedValue.getValue();
            }
        }
        
        return sourceText;
    }

    /**
     * True only when there are exactly two ends and at least one of them is aggregate or
     * composite.
     */
    public static boolean isAggregationPair(IAttribute[] attArray) {
        
        if (attArray.length != 2) {
            return false;
        }
        
        if (attArray[0].isAggregate() ||
            attArray[0].isComposite()) {
            return true;
        }
        
        if (attArray[1].isAggregate() ||
            attArray[1].isComposite()) {
            return true;
        }
        
        return false;
    }

    public final String formatNotes(String notes, boolean isImportant) {

        // LF becomes CRLF. Important text is then passed through the repository's TXT field
        // format, which needs setRepository to have run.
        String ret = notes.replace("\n", "\r\n");
        
        if (isImportant) {
            ret = this.repository.GetFieldFromFormat("TXT", ret);
        }
        
        return ret;
    }
    
    public static String convertHexColor(String colorText) {
        
        // Expects "#RRGGBB". Any other length, and black, give "". Non-hex digits make parseInt
        // throw NumberFormatException.
        if (colorText.length() != 7) {
            return "";
        }
        
        if (colorText.equals("#000000")) {
            return "";
        }
        
        int ret = 0;

        // The bytes are packed with red lowest and blue highest. "#0A0B0C" gives 10 + 11·256 +
        // 12·65536 = 789258.
        ret = ret + Integer.parseInt(colorText.substring(1, 3), 16);
        ret = ret + (Integer.parseInt(colorText.substring(3, 5), 16) << 8);
        ret = ret + (Integer.parseInt(colorText.substring(5, 7), 16) << 16);
        
        return Integer.toString(ret);
    }

    /**
     * Removes a fixed set of UML-kind, language and dependency stereotypes from the list passed
     * in, changing it, and returns what remains as text.
     */
    public static String buildStereotypeString(StereotypeList stereotypes) {
        
        // UMLステレオタイプを除外
        stereotypes.remove("actor");
        stereotypes.remove("interface");
        stereotypes.remove("requirement");
        stereotypes.remove("business");
        stereotypes.remove("enum");
        stereotypes.remove("flow_final_node");
        stereotypes.remove("signal sending");
        stereotypes.remove("signal receipt");
        stereotypes.remove("accept_time_event");

        // 言語系もDELETE
        stereotypes.remove("C++ Class");
        stereotypes.remove("C++ Attribute");
        stereotypes.remove("C++ Method");
        stereotypes.remove("Java Class");
        stereotypes.remove("Java Attribute");
        stereotypes.remove("Java Method");
        stereotypes.remove("C# Class");
        stereotypes.remove("C# Attribute");
        stereotypes.remove("C# Method");

        stereotypes.remove("realize");

        stereotypes.remove("create");
        stereotypes.remove("destroy");

        return stereotypes.toString();
    }

    /**
     * Builds the message's signature text. It resolves the target's repository element, then that
     * element's classifier, and looks there for the first method whose name matches and whose
     * parameter names and types match the operation's parameters one by one, in order.
     */
    public final String applyMessageSignature(IMessage message, Connector newObj) {
        
        String ret = "";

        int classifierId = this.getElementId(message.getTarget());
        Element classifier = null;
        if (classifierId != 0) {
            classifier = this.repository.GetElementByID(classifierId);
        }
        
        Method method = null;
        if (message.getOperation() != null &&
            classifier != null) {
            IOperation operation = message.getOperation();
            if (classifier != null) {
                method = null;
                if (classifier.GetClassifierID() != 0) {
                    Element classifierElement = this.repository.GetElementByID(classifier.GetClassifierID());
                    if (classifierElement != null) {
                        for (Iterator iterator = classifierElement.GetMethods().iterator(); iterator.hasNext();) {
                            Method m = (Method)iterator.next();
                            if (m.GetName().equals(operation.getName())) {
                                
                                IParameter[] paramArray = operation.getParameters();
                                boolean isValidMethod = true;
                                // A different parameter count rejects the method without comparing
                                // any parameters.
                                if (m.GetParameters().GetCount() == paramArray.length) {
                                    for (short i=0; i<m.GetParameters().GetCount(); i++) {
                                        
                                        Parameter param = (Parameter)m.GetParameters().GetAt(i);
                                        IParameter umlParameter = paramArray[i];
                                        
                                        if (!param.GetName().equals(umlParameter.getName()) ||
                                            !param.GetType().equals(umlParameter.getTypeExpression())) {
                                            isValidMethod = false;
                                            break;
                                        }
                                    }
                                    
                                    if (isValidMethod) {
                                        method = m;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        if (method != null) {

            // The method's return type, the message argument and the parameter names go into the
            // returned text. The parameter types go into the connector's style.
            String retval      = "retval="  + method.GetReturnType();
            String params      = retval + ";params=;paramsDlg=" + message.getArgument();
            String alias       = "aliasparamsTO=";
            
            for (Iterator iterator = method.GetParameters().iterator(); iterator.hasNext();) {
                Parameter param = (Parameter)iterator.next();
                params = params + param.GetName() + ", ";
                alias = alias + param.GetType() + ", ";
            }
            
            // drop the trailing separator only when parameters were appended
            if (params.endsWith(", ")) {
                params = params.substring(0, params.length() - 2);
            }
            if (alias.endsWith(", ")) {
                alias = alias.substring(0, alias.length() - 2);
            }

            ret = params + ";";
            
            newObj.SetStyleEx(alias + ";");
            newObj.Update();
            
            // The same method GUID is stored both on the connector as operation_guid and on the
            // method as ea_guid.
            ConnectorTag operationGuidTag = (ConnectorTag)newObj.GetTaggedValues().AddNew("operation_guid", "");
            operationGuidTag.SetValue(method.GetMethodGUID());
            operationGuidTag.Update();

            MethodTag methodTag = (MethodTag)method.GetTaggedValues().AddNew("ea_guid", "");
            methodTag.SetValue(method.GetMethodGUID());
            methodTag.Update();
        }
        
        // Without a matching method, the text comes from the message alone. An empty return value
        // and argument give "retval=void;", and an argument "x" adds "params=;paramsDlg=x;".
        if (ret.isEmpty()) {
            if (message.getReturnValue().isEmpty()) {
                ret = "retval=void";
            }
            else {
                ret = "retval=" + message.getReturnValue();
            }
            ret += ";";
            
            if (!message.getArgument().isEmpty()) {
                ret += "params=;paramsDlg=";
                ret += message.getArgument();
                ret += ";";
            }
        }

        // A return-value variable "r" appends "retatt=r;" in both branches.
        if (!message.getReturnValueVariable().isEmpty()) {
            ret += "retatt="   + message.getReturnValueVariable();
            ret += ";";
        }
        
        // Single quotes are removed from the whole result.
        ret = ret.replace("'", "");
        return ret;
    }
}
