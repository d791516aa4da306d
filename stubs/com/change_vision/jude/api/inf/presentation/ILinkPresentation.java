// Stand-in for the Astah API: a presentation interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.presentation;

import java.awt.geom.Point2D;
import java.util.Map;

public interface ILinkPresentation extends IPresentation {
    Point2D[] getPoints();
    Point2D[] getAllPoints();
    INodePresentation getSource();
    INodePresentation getTarget();
    IPresentation getSourceEnd();
    IPresentation getTargetEnd();
    Map getProperties();
}
