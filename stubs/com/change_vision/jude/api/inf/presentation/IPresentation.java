// Stand-in for the Astah API: a presentation interface, answered from the model file by ProjectAccessor.
package com.change_vision.jude.api.inf.presentation;

import com.change_vision.jude.api.inf.model.IElement;

public interface IPresentation {
    String getType();
    IElement getModel();
    String getID();
    String getProperty(String key);
}
