// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface IAction extends IActivityNode {
    boolean isSendSignalAction();
    boolean isAcceptEventAction();
    boolean isAcceptTimeEventAction();
    boolean isCallBehaviorAction();
    IInputPin[] getInputs();
    IOutputPin[] getOutputs();
}
