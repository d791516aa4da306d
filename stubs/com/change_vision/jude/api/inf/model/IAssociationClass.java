// Stand-in for the Astah API: an association class is both an association and a class (tag <AssociationClass>).
package com.change_vision.jude.api.inf.model;

public interface IAssociationClass extends IAssociation, IClass {
}
