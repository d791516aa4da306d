/*
 * Converts an Astah project into an Enterprise Architect repository file: it opens the Astah
 * project and the target eap file, creates a top package named after the Astah file with a "Root"
 * package under it, and mirrors the packages, classes, ports, diagrams, activity nodes, pins and
 * state-machine vertices into it. While that tree is built, each Astah id is registered with the
 * SparxDiagramExporter singleton, so later steps can look up the matching EA element or diagram
 * id. After the tree is built, four visitor passes run over the same Astah tree in a fixed order:
 * FeatureImporter, DiagramImporter, ModelImporter and then DiagramConnectorWriter, with
 * presentations exported between the last two. The repository connection is checked before each
 * later pass and reopened if it was lost. Finally, unnamed classes left in the tree are deleted.
 */
package jp.co.evnolor.EAImport;

import com.change_vision.jude.api.inf.AstahAPI;
import com.change_vision.jude.api.inf.model.IAction;
import com.change_vision.jude.api.inf.model.IActivity;
import com.change_vision.jude.api.inf.model.IActivityDiagram;
import com.change_vision.jude.api.inf.model.IActivityNode;
import com.change_vision.jude.api.inf.model.IArtifact;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.ICommunicationDiagram;
import com.change_vision.jude.api.inf.model.IComponent;
import com.change_vision.jude.api.inf.model.IComponentDiagram;
import com.change_vision.jude.api.inf.model.ICompositeStructureDiagram;
import com.change_vision.jude.api.inf.model.IControlNode;
import com.change_vision.jude.api.inf.model.IDeploymentDiagram;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IInputPin;
import com.change_vision.jude.api.inf.model.IModel;
import com.change_vision.jude.api.inf.model.INamedElement;
import com.change_vision.jude.api.inf.model.INode;
import com.change_vision.jude.api.inf.model.IObjectNode;
import com.change_vision.jude.api.inf.model.IOutputPin;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.model.IPin;
import com.change_vision.jude.api.inf.model.IPort;
import com.change_vision.jude.api.inf.model.IPseudostate;
import com.change_vision.jude.api.inf.model.IRequirement;
import com.change_vision.jude.api.inf.model.IRequirementDiagram;
import com.change_vision.jude.api.inf.model.ISequenceDiagram;
import com.change_vision.jude.api.inf.model.IState;
import com.change_vision.jude.api.inf.model.IStateMachineDiagram;
import com.change_vision.jude.api.inf.model.ISubsystem;
import com.change_vision.jude.api.inf.model.IUseCase;
import com.change_vision.jude.api.inf.model.IUseCaseDiagram;
import com.change_vision.jude.api.inf.model.IVertex;
import com.change_vision.jude.api.inf.project.ProjectAccessor;

import java.io.File;
import java.util.Iterator;

import org.sparx.Collection;
import org.sparx.Diagram;
import org.sparx.Element;
import org.sparx.Method;
import org.sparx.Repository;
import org.sparx.TaggedValue;

/**
 * Eaインポータ
 * 
 *
 */
public final class EaImporter {

    /**
     * The EA repository all steps write to; verifyConnection may close it and reopen it on the
     * same file during an import.
     */
    private Repository repository;
    /**
     * Kept so openRepository can reopen the same file after a lost connection.
     */
    private String eapPath;
    /**
     * Maps Astah ids to EA element and diagram ids; the export steps register ids here and
     * walkClass, exportPin and object nodes read them back.
     */
    private SparxDiagramExporter idMapper;
    /**
     * Receives the step messages and per-element progress lines for the whole import.
     */
    private Logger progressLog;

    /**
     * プロジェクトのインポート
     * 
     * @param astpath
     *            インポートするasta
     * @param eapPath
     *            出力先eap
     */
    public final void importProject(String astpath, String eapPath) {
        progressLog = Logger.getInstance();
        // The Astah project is opened before the repository, so every exit below must close it,
        // including the early return when the eap file cannot be opened.
        ProjectAccessor projectAccessor = AstahAPI.getAstahAPI().getProjectAccessor();
        projectAccessor.open(astpath);
        IModel mainModel = projectAccessor.getProject();
        progressLog.logIfEnabled("LAUNCH_EA", true);
        // A new Repository is created for each import; the eap file itself is opened by
        // openRepository below.
        this.repository = new Repository();
        this.eapPath = eapPath;

        // On failure openRepository has already logged the error and exited the repository, so
        // only the Astah project is left to close here, and the method returns without an
        // exception.
        if (!openRepository(true)) {
            projectAccessor.close();
            return;
        }
        idMapper = SparxDiagramExporter.getInstance();
        idMapper.setRepository(repository);
        try {
            // Only the file name, extension included, becomes the top model name; for example, a
            // project at /work/sample.asta gives a model called "sample.asta".
            String astaAbsolutePath = projectAccessor.getProjectPath();
            // Projectパッケージ生成
            File astaFile = new File(astaAbsolutePath);
            String projectName = astaFile.getName();
            // Each new package is saved with Update before children are added beneath it.
            org.sparx.Package projectPackage = (org.sparx.Package) repository.GetModels().AddNew(projectName, "");
            projectPackage.Update();
            // Root生成
            org.sparx.Package rootTree = (org.sparx.Package) projectPackage.GetPackages().AddNew("Root", "");
            rootTree.Update();
            progressLog.logIfEnabled("STEP_1", true);
            // Mainモデルからパッケージ出力
            exportPackage(mainModel, rootTree);
            // Each walkPackages call visits the whole Astah tree again, with a different visitor
            // bound to the same repository.
            walkPackages(mainModel, new FeatureImporter(repository));

            progressLog.logIfEnabled("STEP_2", true);

            // Checked before each later pass so that a dropped connection is reopened before more
            // writes are made.
            verifyConnection();

            walkPackages(mainModel, new DiagramImporter(repository));

            progressLog.logIfEnabled("STEP_3", true);
            verifyConnection();
            // Kept in a variable because exportPresentations needs the same importer after its
            // walk has finished.
            ModelImporter modelImporter = new ModelImporter(repository);
            walkPackages(mainModel, modelImporter);

            idMapper.exportPresentations(modelImporter);

            progressLog.logIfEnabled("STEP_4", true);
            verifyConnection();
            walkPackages(mainModel, new DiagramConnectorWriter(repository));

            progressLog.logIfEnabled("STEP_5", true);
            // This is the last connection check before cleanPackages deletes unnamed classes under
            // Root.
            verifyConnection();
            // 空のクラスを削除する
            cleanPackages(rootTree);
        } catch (Exception e) {
            // The error is logged and rethrown; the finally block still closes both files.
            progressLog.logIfEnabled("ERR_GENERAL", true);
            throw e;
        } finally {
            // Runs on success and on failure: it closes the Astah project, closes and exits the
            // repository, and releases the id mapper.
            projectAccessor.close();
            repository.CloseFile();
            repository.Exit();
            idMapper.finalize();

        }
    }

    private void verifyConnection() {
        // A lost connection only shows up here as an empty connection string, so the check runs
        // before each pass.
        String connection = repository.GetConnectionString();
        // An empty connection string is treated as a lost connection. It is reported as out of
        // memory and the same eap file is reopened; the import stops if that fails.
        if (connection.length() == 0) {
            progressLog.logIfEnabled("WARN_OUT_OF_MEMORY", true);
            repository.CloseFile();
            if (!openRepository(false)) {
                // The exception carries EA's last error text and reaches the catch in
                // importProject, which logs it and rethrows.
                throw new IllegalStateException(repository.GetLastError());
            }
        }
    }

    /**
     * Opens eapPath on the current repository. On failure it logs the error key and EA's last
     * error, exits the repository and releases the id mapper when one is set, then returns false
     * so the caller decides whether to stop or throw. firstOpen is passed through as the flag for
     * both message keys.
     */
    private boolean openRepository(boolean firstOpen) {
        progressLog.logIfEnabled("OPEN_FILE", firstOpen);
        if (!repository.OpenFile(eapPath)) {
            progressLog.logIfEnabled("ERR_FAILED_OPEN_EAP", firstOpen);
            progressLog.log(repository.GetLastError());
            repository.Exit();
            if (idMapper != null) {
                idMapper.finalize();
            }
            return false;
        }
        return true;
    }

    /**
     * Walks depth first. Sub-packages are walked before visitPackage is called for them, so a
     * visitor sees a package's contents before the package itself. Classes and diagrams go through
     * walkClass and walkDiagrams, and the package's own diagrams come after all its owned
     * elements. The package passed in from importProject is never handed to visitPackage itself;
     * only its sub-packages are.
     */
    private void walkPackages(IPackage mainModel, ImportVisitor packageVisitor) {
        for (INamedElement element : mainModel.getOwnedElements()) {
            if (element instanceof IPackage) {
                walkPackages((IPackage) element, packageVisitor);
                packageVisitor.visitPackage((IPackage) element);
            } else if (element instanceof IClass) {
                // Classes directly under a package get 0 as their parent element id.
                walkClass((IClass) element, 0, packageVisitor);
            }

        }
        walkDiagrams(mainModel.getDiagrams(), 0, packageVisitor);
    }

    /**
     * Visits in pre-order: the class, then its diagrams, then its nested classes. Each nested
     * class gets the EA element id of its enclosing class as its parent id, read from the id
     * mapper where exportClass registered it.
     */
    private void walkClass(IClass clazz, int classElementId, ImportVisitor importVisitor) {
        importVisitor.visitClass(clazz, classElementId);
        IDiagram[] classDiagrams = clazz.getDiagrams();
        walkDiagrams(classDiagrams, classElementId, importVisitor);
        int childClassElementId = idMapper.getElementId(clazz);
        IClass[] nestedClasses = clazz.getNestedClasses();
        for (IClass childClass : nestedClasses) {
            if (childClass instanceof IClass) {
                walkClass(childClass, childClassElementId, importVisitor);
            }
        }
    }

    /**
     * Passes every diagram to the visitor in array order.
     */
    private static void walkDiagrams(IDiagram[] classDiagrams, int classElementId, ImportVisitor importVisitor) {
        for (IDiagram diagram : classDiagrams) {
            importVisitor.visitDiagram(diagram);
        }
    }

    /**
     * Mirrors one Astah package into an EA package, recursively. Sub-packages become EA packages,
     * classes become elements in this package's Elements collection, and this package's diagrams
     * are exported after all owned elements, so classes of the same package are already registered
     * when its diagram nodes are created.
     */
    private void exportPackage(IPackage astahPackage, org.sparx.Package eaPackage) {
        progressLog.log("Package:" + astahPackage.getName());
        for (INamedElement element : astahPackage.getOwnedElements()) {
            if (element instanceof IPackage) {
                IPackage subPackage = (IPackage) element;
                org.sparx.Package eaSubPackage = (org.sparx.Package) eaPackage.GetPackages().AddNew(subPackage.getName(),
                        "Package");
                eaSubPackage.SetAlias(subPackage.getAlias1());
                eaSubPackage.SetNotes(idMapper.formatNotes(subPackage.getDefinition(), true));
                // The sub-package is saved first so that the underlying element read next belongs
                // to the stored package.
                eaSubPackage.Update();

                Element underlyingElement = eaSubPackage.GetElement();

                StereotypeList stereotypes = new StereotypeList(subPackage.getStereotypes());
                // The model test comes first, so an element that is both a model and a subsystem
                // only gets "model".
                if (subPackage instanceof IModel) {
                    stereotypes.add("model");
                } else if (subPackage instanceof ISubsystem) {
                    stereotypes.add("subsystem");
                }

                underlyingElement.SetStereotypeEx(stereotypes.toString());
                underlyingElement.Update();

                // The id registered is the package's element id, not its package id, so a lookup
                // by this Astah id returns an element id.
                idMapper.registerElementId(subPackage.getId(), underlyingElement.GetElementID());
                exportPackage(subPackage, eaSubPackage);
            } else if (element instanceof IClass) {
                exportClass((IClass) element, eaPackage.GetElements());
            }
        }

        exportDiagrams(astahPackage.getDiagrams(), eaPackage.GetDiagrams(), eaPackage.GetElements());

    }

    private void exportClass(IClass astahClass, Collection eaElements) {
        // An unnamed class is skipped entirely, together with its ports, nested classes and
        // diagrams.
        if (astahClass.getName().isEmpty()) {
            return;
        }

        progressLog.log("Element0:" + astahClass.getName());

        // The element is created as a Class; exportElement may then change its type, for example
        // to Interface or Actor.
        Element eaElement = (Element) eaElements.AddNew(astahClass.getName(), "Class");
        // When exportElement returns false the element was never saved, so nothing is registered
        // and no children are exported.
        if (!exportElement(astahClass, eaElement)) {
            return;
        }

        idMapper.registerElementId(astahClass.getId(), eaElement.GetElementID());
        // Each port becomes a child element of type "Port" under the class and is registered under
        // its own Astah id.
        for (IPort port : astahClass.getPorts()) {
            Element eaPort = (Element) eaElement.GetElements().AddNew(port.getName(), "Port");
            eaPort.Update();
            idMapper.registerElementId(port.getId(), eaPort.GetElementID());
        }
        for (IClass childClass : astahClass.getNestedClasses()) {
            if (!(childClass instanceof IClass)) {
                continue;
            }
            exportClass(childClass, eaElement.GetElements());
        }
        // Diagrams owned by the class go into the class's diagram collection, and their nodes
        // become child elements of the class.
        exportDiagrams(astahClass.getDiagrams(), eaElement.GetDiagrams(), eaElement.GetElements());
    }

    /**
     * Creates one EA diagram per Astah diagram and chooses the EA diagram type from the Astah
     * diagram kind; kinds not listed, such as class diagrams, fall back to "Logical".
     * diagramChildElements is the owning package's or class's element collection, so activity
     * nodes and state vertices are placed there rather than in the diagram.
     */
    private void exportDiagrams(IDiagram[] astahDiagrams, Collection diagramsCollection,
            Collection diagramChildElements) {
        for (IDiagram astahDiagram : astahDiagrams) {
            progressLog.log("Diagram:" + astahDiagram.getName());
            String diagramDirectory = "Logical";
            if (astahDiagram instanceof IActivityDiagram) {
                diagramDirectory = "Activity";
            } else if (astahDiagram instanceof IUseCaseDiagram) {
                diagramDirectory = "Use Case";
            } else if (astahDiagram instanceof ISequenceDiagram) {
                diagramDirectory = "Sequence";
            } else if (astahDiagram instanceof IComponentDiagram) {
                diagramDirectory = "Component";
            } else if (astahDiagram instanceof IDeploymentDiagram) {
                diagramDirectory = "Deployment";
            } else if (astahDiagram instanceof ICommunicationDiagram) {
                diagramDirectory = "Collaboration";
            } else if (astahDiagram instanceof ICompositeStructureDiagram) {
                diagramDirectory = "CompositeStructure";
            } else if (astahDiagram instanceof IRequirementDiagram) {
                diagramDirectory = "Custom";
            } else if (astahDiagram instanceof IStateMachineDiagram) {
                diagramDirectory = "Statechart";
            }
            Diagram eaDiagram = (Diagram) diagramsCollection.AddNew(astahDiagram.getName(), diagramDirectory);
            eaDiagram.SetNotes(idMapper.formatNotes(astahDiagram.getDefinition(), true));
            // Called with 0 for every diagram, before the first Update.
            eaDiagram.SetShowDetails(0);
            if (astahDiagram instanceof IRequirementDiagram) {
                // Both values are appended to the current style strings, so any settings already
                // there are kept.
                eaDiagram.SetStyleEx(eaDiagram.GetStyleEx() + "MDGDgm=SysML1.4::Requirement;");
                eaDiagram.SetExtendedStyle(eaDiagram.GetExtendedStyle() + "ShowTags=1;");
            }
            eaDiagram.Update();
            // Registered after Update so that the diagram id of the stored diagram is recorded.
            idMapper.registerDiagramId(astahDiagram.getId(), eaDiagram.GetDiagramID());
            if (astahDiagram instanceof IActivityDiagram) {
                exportActivityNodes((IActivityDiagram) astahDiagram, diagramChildElements);

            } else if (astahDiagram instanceof IStateMachineDiagram) {
                IStateMachineDiagram stateDiagram = (IStateMachineDiagram) astahDiagram;
                exportVertices(stateDiagram, stateDiagram.getStateMachine().getVertexes(), diagramChildElements);
            }
        }
    }

    /**
     * アクティビティダイアグラム内の要素をエクスポートする
     * 
     * @param astahActivityDiagram
     * @param eaElements
     */
    private void exportActivityNodes(IActivityDiagram astahActivityDiagram, Collection eaElements) {
        // Every node except pins is first added as an "Activity" element and then retyped by its
        // kind. Nodes that are not actions, object nodes or control nodes are skipped before any
        // Update. Each stored node is registered, then gets the common properties from
        // exportElement, and object nodes also get their in-state.
        IActivity activity = astahActivityDiagram.getActivity();
        for (IActivityNode actionNode : activity.getActivityNodes()) {
            if (actionNode instanceof IPin) {
                // PinはActionにインプットされるので親Elementとして出力する必要がない。
                continue;
            }
            // UMLの表記上はActivityも含めるが実際のオブジェクト名は[name]
            String typeString = "Activity";

            Element actionElement = (Element) eaElements.AddNew(actionNode.getName(), typeString);

            StereotypeList stereotypes = new StereotypeList(actionNode.getStereotypes());

            progressLog.log("stereotypes:" + stereotypes.toString());

            // An action starts as "Action"; send-signal, accept-event and accept-time-event
            // actions become "Event" with subtypes 0, 1 and 2 in that order. The stereotype naming
            // that kind is taken out of the list that is written at the end of this loop.
            if (actionNode instanceof IAction) {
                actionElement.SetType("Action");
                IAction action = (IAction) actionNode;
                if (action.isSendSignalAction()) {
                    actionElement.SetType("Event");
                    actionElement.SetSubtype(0);
                    stereotypes.remove("signal sending");
                } else if (action.isAcceptEventAction()) {
                    actionElement.SetType("Event");
                    actionElement.SetSubtype(1);
                    stereotypes.remove("signal receipt");

                } else if (action.isAcceptTimeEventAction()) {
                    actionElement.SetType("Event");
                    actionElement.SetSubtype(2);
                    stereotypes.remove("accept_time_event");

                } else if (action.isCallBehaviorAction()) {
                    // 振る舞い情報の呼び出しだけどサポートな無いみたい

                }
                // Saved before the pins are added so the nested collection belongs to a stored
                // element.
                actionElement.Update();
                this.exportActionPins(action, actionElement);
            } else if (actionNode instanceof IObjectNode) {
                actionElement.SetType("Object");
                IObjectNode objectNode = (IObjectNode) actionNode;
                if (objectNode.getBase() != null) {
                    actionElement.SetClassifierID(idMapper.getElementId(objectNode.getBase()));
                }

            } else if (actionNode instanceof IControlNode) {
                IControlNode controlNode = (IControlNode) actionNode;

                // Initial, final, fork/join and merge nodes have their names cleared. A flow-final
                // node is recognised only by its stereotype, which is then removed. Any other
                // control node keeps the "Activity" type and its name.
                if (controlNode.isInitialNode()) {
                    actionElement.SetType("StateNode");
                    actionElement.SetSubtype(100);
                    actionElement.SetName("");
                } else if (controlNode.isFinalNode()) {
                    actionElement.SetType("StateNode");
                    actionElement.SetSubtype(101);
                    actionElement.SetName("");
                } else if (controlNode.isForkNode() || controlNode.isJoinNode()) {
                    actionElement.SetType("Synchronization");
                    actionElement.SetName("");
                } else if (controlNode.isMergeNode()) {
                    actionElement.SetType("MergeNode");
                    actionElement.SetName("");
                } else if (stereotypes.contains("flow_final_node")) {
                    stereotypes.remove("flow_final_node");
                    actionElement.SetType("StateNode");
                    actionElement.SetSubtype(102);
                }
            } else {
                // その他のノードは出力しない
                continue;
            }
            // The single stereotype is cleared first, so only the adjusted list set next remains
            // on the element.
            actionElement.SetStereotype("");
            actionElement.SetStereotypeEx(stereotypes.toString());
            actionElement.Update();
            idMapper.registerElementId(actionNode.getId(), actionElement.GetElementID());
            // The return value is not needed here, because the node has already been saved and
            // registered.
            exportElement(actionNode, actionElement);
            // インステート設定
            if (actionNode instanceof IObjectNode) {
                IObjectNode objectNode = (IObjectNode) actionNode;
                String inState = objectNode.getInState();
                if (inState != null && !inState.isEmpty()) {
                    // The in-state is written with SQL after the element is saved, so the t_object
                    // row exists. Single quotes are doubled so the text stays inside the literal;
                    // for example, Ann's becomes Ann''s.
                    repository.Execute("UPDATE t_object SET StateFlags='" + inState.replace("'", "''")
                            + "' WHERE Object_ID = " + actionElement.GetElementID());

                }
            }
        }
    }

    /**
     * Input pins are exported first, then output pins, all as child elements of the saved action
     * element.
     */
    private void exportActionPins(IAction action, Element eaElement) {
        for (IInputPin inputPin : action.getInputs()) {
            this.exportPin(inputPin, eaElement);
        }
        for (IOutputPin outputPin : action.getOutputs()) {
            this.exportPin(outputPin, eaElement);
        }
    }

    private void exportPin(IPin pin, Element eaElement) {
        // The pin is nested under its action as an "ActionPin". It is typed by its base classifier
        // when one is set and that classifier is already registered.
        Element eaPin = (Element) eaElement.GetElements().AddNew(pin.getName(), "ActionPin");
        if (pin.getBase() != null) {
            eaPin.SetClassifierID(idMapper.getElementId(pin.getBase()));
        }
        eaPin.Update();
        idMapper.registerElementId(pin.getId(), eaPin.GetElementID());
    }

    /**
     * Exports state-machine vertices recursively into the given collection. Each vertex starts as
     * a "State" element and is retyped by kind, and pseudostates not matched below stay "State".
     * Vertices that are neither states nor pseudostates are skipped before any Update. Each stored
     * vertex is registered and then gets the common properties.
     */
    private void exportVertices(IStateMachineDiagram diagram, IVertex[] vertices, Collection eaElements) {
        for (IVertex vertex : vertices) {
            String classType = "State";
            Element vertexElement = (Element) eaElements.AddNew(vertex.getName(), classType);
            if (vertex instanceof IState) {
                IState state = (IState) vertex;
                String name = state.getName();
                // indexOf returning 0 means the name starts with the localized text, so a state
                // named with that text plus any suffix is also exported as StateNode subtype 101
                // with its name cleared.
                if (name.indexOf(Messages.localize("ASTA_END_OF_STATE")) == 0) {
                    vertexElement.SetType("StateNode");
                    vertexElement.SetSubtype(101);
                    vertexElement.SetName("");
                } else {
                    vertexElement.SetType("State");
                    // The state is saved before its sub-vertices and behaviours are added, so they
                    // are attached to a stored element.
                    vertexElement.Update();
                    if (state.getSubvertexes().length > 0) {
                        // Sub-vertices go into the state's own child collection, which nests
                        // composite states to any depth.
                        this.exportVertices(diagram, state.getSubvertexes(), vertexElement.GetElements());
                    }
                    addBehavior(vertexElement, "entry", state.getEntry());
                    addBehavior(vertexElement, "do", state.getDoActivity());
                    addBehavior(vertexElement, "exit", state.getExit());
                }
            } else if (vertex instanceof IPseudostate) {
                IPseudostate pseudostate = (IPseudostate) vertex;
                if (pseudostate.isChoicePseudostate()) {
                    vertexElement.SetType("StateNode");
                    vertexElement.SetSubtype(11);
                    vertexElement.SetName("");
                } else if (pseudostate.isDeepHistoryPseudostate()) {
                    vertexElement.SetType("StateNode");
                    vertexElement.SetSubtype(15);
                    vertexElement.SetName("");
                } else if (pseudostate.isForkPseudostate() || pseudostate.isJoinPseudostate()) {
                    vertexElement.SetType("Synchronization");
                    vertexElement.SetSubtype(0);
                    vertexElement.SetName("");
                } else if (pseudostate.isJunctionPseudostate()) {
                    vertexElement.SetType("StateNode");
                    vertexElement.SetSubtype(10);
                    vertexElement.SetName("");
                } else if (pseudostate.isInitialPseudostate()) {
                    vertexElement.SetType("StateNode");
                    vertexElement.SetSubtype(3);
                    vertexElement.SetName("");
                } else if (pseudostate.isShallowHistoryPseudostate()) {
                    vertexElement.SetType("StateNode");
                    vertexElement.SetSubtype(5);
                    vertexElement.SetName("");
                } else {
                    vertexElement.SetType("State");
                }
            } else {
                continue;
            }

            // Saved again after retyping; registration uses the id of this stored element.
            vertexElement.Update();

            idMapper.registerElementId(vertex.getId(), vertexElement.GetElementID());
            exportElement(vertex, vertexElement);
        }
    }

    /**
     * Adds one state behaviour as an EA method named after the behaviour text, with the kind
     * ("entry", "do" or "exit") stored as its return type. Empty text adds nothing, and a null
     * string would throw NullPointerException at the isEmpty call. The collection is refreshed
     * first, and the new method's position is set to one more than the count read after AddNew.
     */
    private static void addBehavior(Element eaElement, String entryType, String behaviorString) {
        if (behaviorString.isEmpty()) {
            return;
        }
        eaElement.GetMethods().Refresh();
        Method aMethod = (Method) eaElement.GetMethods().AddNew(behaviorString, "");
        aMethod.SetReturnType(entryType);
        aMethod.SetPos(eaElement.GetMethods().GetCount() + 1);
        aMethod.Update();
    }

    /**
     * Copies the common properties of any Astah element onto an EA element. The type is set first
     * from the Astah kind and then overridden by an actor, interface, enum or requirement
     * stereotype, so a component stereotyped "interface" ends up as an Interface. The business
     * stereotypes depend on that final type, and the first matching language stereotype sets the
     * code-generation type. Returns false, without saving, only when the element is still an
     * unnamed Class.
     */
    private boolean exportElement(INamedElement astahElement, Element eaElement) {
        progressLog.log("Element2:" + astahElement.getName());
        // コモン
        eaElement.SetVisibility(SparxDiagramExporter.getVisibilityName(astahElement));
        eaElement.SetAlias(astahElement.getAlias1());
        eaElement.SetNotes(idMapper.formatNotes(astahElement.getDefinition(), true));

        if (astahElement instanceof IClass) {
            IClass clazz = (IClass) astahElement;
            eaElement.SetAbstract(clazz.isAbstract() ? "1" : "0");
            eaElement.SetIsActive(clazz.isActive());
            eaElement.SetIsLeaf(clazz.isLeaf());
        }

        StereotypeList stereotypes = new StereotypeList(astahElement.getStereotypes());
        if (astahElement instanceof IUseCase) {
            eaElement.SetType("UseCase");
        } else if (astahElement instanceof IComponent) {
            eaElement.SetType("Component");
        } else if (astahElement instanceof IArtifact) {
            eaElement.SetType("Artifact");
        } else if (astahElement instanceof INode) {
            eaElement.SetType("Node");
        }
        // ステレオタイプを見て一括で変換
        if (stereotypes.contains("actor")) {
            eaElement.SetType("Actor");
        } else if (stereotypes.contains("interface")) {
            eaElement.SetType("Interface");
        } else if (stereotypes.contains("enum")) {
            eaElement.SetType("Enumeration");
        } else if (stereotypes.contains("requirement")) {
            eaElement.SetType("Requirement");
            // The element is saved as a Requirement before the SysML stereotype is set. After this
            // line the stereotype list holds only that one entry, so other Astah stereotypes are
            // not written.
            eaElement.Update();
            eaElement.SetStereotype("SysML1.4::requirement");
            stereotypes = new StereotypeList("SysML1.4::requirement");
        }
        if (stereotypes.contains("business")) {
            // Actor/UseCase
            switch (eaElement.GetType()) {

            case "Actor":
                stereotypes.add("business actor");
                break;
            case "UseCase":
                stereotypes.add("business use case");
                break;
            default:
                break;
            }
        }
        if (stereotypes.contains("C++ Class")) {
            eaElement.SetGentype("C++");
        } else if (stereotypes.contains("Java Class")) {
            eaElement.SetGentype("Java");
        } else if (stereotypes.contains("C# Class")) {
            eaElement.SetGentype("C#");
        }
        eaElement.SetStereotypeEx(SparxDiagramExporter.buildStereotypeString(stereotypes));

        // Because nothing is saved, exportClass skips registration; cleanPackages deletes any
        // unnamed classes still left in the tree at the end.
        if (eaElement.GetType().equals("Class") && eaElement.GetName().isEmpty()) {
            // 名前なしクラスは削除対象、最後に削除する
            return false;
        }

        eaElement.Update();

        if (astahElement instanceof IRequirement) {
            IRequirement requirement = (IRequirement) astahElement;
            // The tagged values are reloaded before lookup. Tags named "id" and "text" are filled
            // only if the element already has them.
            eaElement.GetTaggedValues().Refresh();
            TaggedValue identifierTag = (TaggedValue) eaElement.GetTaggedValues().GetByName("id");
            if (identifierTag != null) {
                identifierTag.SetValue(requirement.getRequirementID());
                identifierTag.Update();
            }
            TaggedValue textTaggedValue = (TaggedValue) eaElement.GetTaggedValues().GetByName("text");
            if (textTaggedValue != null) {
                // The tag value is the fixed marker and the requirement text goes into the tag
                // notes, formatted with the second formatNotes flag false, unlike the element
                // notes.
                textTaggedValue.SetValue("<memo>");
                String notes = idMapper.formatNotes(requirement.getRequirementText(), false);
                textTaggedValue.SetNotes(notes);
                textTaggedValue.Update();
            }

        } else {
            SparxDiagramExporter.copyTaggedValues(astahElement, eaElement);
        }

        return true;
    }

    /**
     * Cleans sub-packages depth first, then this package's own elements. The collection is
     * refreshed before iterating, so packages added during the import are included.
     */
    private void cleanPackages(org.sparx.Package rootTree) {
        rootTree.GetPackages().Refresh();
        for (Iterator iterator = rootTree.GetPackages().iterator(); iterator.hasNext();) {
            org.sparx.Package eapPackage = (org.sparx.Package) iterator.next();
            cleanPackages(eapPackage);
        }
        removeEmptyClasses(rootTree.GetElements());
    }

    /**
     * Iterates from the last index down to 0, so deleting an entry does not shift the indexes
     * still to be visited. For example, with three elements it checks 2, 1 and 0, and deleting
     * index 2 leaves 0 and 1 in place. Children are cleaned before their parent is checked.
     */
    private void removeEmptyClasses(Collection elementCollection) {
        elementCollection.Refresh();
        Element element;
        for (short i = (short) (elementCollection.GetCount() - 1); i >= 0; i--) {
            element = (Element) elementCollection.GetAt(i);
            removeEmptyClasses(element.GetElements());
            if (element.GetType().equals("Class") && element.GetName().isEmpty()) {
                elementCollection.DeleteAt(i, false);
            }
        }
    }

}
