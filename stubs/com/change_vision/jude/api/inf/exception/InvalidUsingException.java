// Stand-in for the Astah API: the checked exception IDiagram.getPresentations declares (never thrown here).
package com.change_vision.jude.api.inf.exception;

public class InvalidUsingException extends Exception {
}
