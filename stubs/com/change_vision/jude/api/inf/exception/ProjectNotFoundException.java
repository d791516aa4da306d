// Stand-in for the Astah API: thrown by ProjectAccessor.open when the model file is missing or not a model file.
package com.change_vision.jude.api.inf.exception;

public class ProjectNotFoundException extends RuntimeException {
    public ProjectNotFoundException(String message) {
        super(message);
    }
}
