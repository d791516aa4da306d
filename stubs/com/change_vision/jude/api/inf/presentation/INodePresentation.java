// Stand-in for the Astah API: a presentation interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.presentation;

import java.awt.geom.Rectangle2D;

import com.change_vision.jude.api.inf.model.IDiagram;

public interface INodePresentation extends IPresentation {
    String getLabel();
    INodePresentation getParent();
    INodePresentation[] getParents();
    int getDepth();
    Rectangle2D getRectangle();
    IDiagram getDiagram();
    ILinkPresentation[] getLinks();
    double getWidth();
    double getHeight();
}
