// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface IParameter extends INamedElement {
    String getTypeExpression();
    IClass getType();
    String getDirection();
}
