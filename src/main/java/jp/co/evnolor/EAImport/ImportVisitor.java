package jp.co.evnolor.EAImport;

import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IPackage;

/**
 * Callbacks made while walking a model; FeatureImporter acts only on classes.
 */
public interface ImportVisitor 
{
	public void visitDiagram(IDiagram diagram);
	public void visitClass(IClass rootClass, int parentID);

	public void visitPackage(IPackage rootPackage);


}
