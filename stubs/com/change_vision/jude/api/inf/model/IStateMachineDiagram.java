// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface IStateMachineDiagram extends IDiagram {
    IStateMachine getStateMachine();
}
