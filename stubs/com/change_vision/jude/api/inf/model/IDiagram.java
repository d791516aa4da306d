// Stand-in for the Astah API: a model interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.model;

import java.awt.geom.Rectangle2D;

import com.change_vision.jude.api.inf.exception.InvalidUsingException;
import com.change_vision.jude.api.inf.presentation.IPresentation;

public interface IDiagram extends INamedElement {
    Rectangle2D getBoundRect();
    IPresentation[] getPresentations() throws InvalidUsingException;
}
