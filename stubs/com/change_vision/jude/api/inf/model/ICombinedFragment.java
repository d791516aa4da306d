// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface ICombinedFragment extends INamedElement {
    boolean isAssert();
    boolean isBreak();
    boolean isConsider();
    boolean isCritical();
    boolean isIgnore();
    boolean isLoop();
    boolean isNeg();
    boolean isOpt();
    boolean isPar();
    boolean isSeq();
    boolean isStrict();
    IInteractionOperand[] getInteractionOperands();
}
