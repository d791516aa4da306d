// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

public interface IPseudostate extends IVertex {
    boolean isChoicePseudostate();
    boolean isDeepHistoryPseudostate();
    boolean isForkPseudostate();
    boolean isJoinPseudostate();
    boolean isJunctionPseudostate();
    boolean isInitialPseudostate();
    boolean isShallowHistoryPseudostate();
}
