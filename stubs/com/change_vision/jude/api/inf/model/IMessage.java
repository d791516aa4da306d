// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface IMessage extends INamedElement {
    INamedElement getSource();
    INamedElement getTarget();
    boolean isAsynchronous();
    boolean isReturnMessage();
    String getGuard();
    String getIndex();
    String getArgument();
    String getReturnValue();
    String getReturnValueVariable();
    IOperation getOperation();
}
