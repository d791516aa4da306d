// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface IClass extends INamedElement {
    IAttribute[] getAttributes();
    IOperation[] getOperations();
    IClass[] getNestedClasses();
    IPort[] getPorts();
    boolean isAbstract();
    boolean isActive();
    boolean isLeaf();
    IRealization[] getClientRealizations();
    IGeneralization[] getGeneralizations();
    ITemplateBinding[] getTemplateBindings();
    IUsage[] getClientUsages();
}
