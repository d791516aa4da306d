// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface INamedElement extends IElement {
    String getName();
    String getDefinition();
    String getAlias1();
    boolean isPackageVisibility();
    boolean isProtectedVisibility();
    boolean isPrivateVisibility();
    boolean isPublicVisibility();
    ITaggedValue[] getTaggedValues();
    IConstraint[] getConstraints();
    IDiagram[] getDiagrams();
    IDependency[] getClientDependencies();
}
