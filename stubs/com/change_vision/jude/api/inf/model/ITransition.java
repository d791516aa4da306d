// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface ITransition extends INamedElement {
    IVertex getSource();
    IVertex getTarget();
    String getGuard();
    String getAction();
    String getEvent();
}
