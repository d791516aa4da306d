// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface IAttribute extends INamedElement {
    IAssociation getAssociation();
    IClass getType();
    String getTypeExpression();
    String getInitialValue();
    boolean isDerived();
    boolean isStatic();
    boolean isChangeable();
    boolean isAggregate();
    boolean isComposite();
    String getNavigability();
    IMultiplicityRange[] getMultiplicity();
}
