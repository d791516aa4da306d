/*
 * Copies the attributes and operations of model classes into EA elements that already exist,
 * finding each element through the id mapping held by SparxDiagramExporter. visitClass is the only
 * callback that does work: it adds the class's attributes, then hands the element to
 * importOperations, which adds methods with their parameters, constraints and tagged values. Each
 * new EA item is created with AddNew, saved with Update, then filled in and saved again. A type is
 * linked by classifier id only when the mapper knows its element; otherwise only the type
 * expression text is kept.
 */
package jp.co.evnolor.EAImport;

import com.change_vision.jude.api.inf.model.IAttribute;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.IConstraint;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IOperation;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.model.IParameter;
import com.change_vision.jude.api.inf.model.ITaggedValue;
import com.change_vision.jude.api.inf.model.IUseCase;

import org.sparx.Attribute;
import org.sparx.AttributeConstraint;
import org.sparx.AttributeTag;
import org.sparx.Element;
import org.sparx.Method;
import org.sparx.MethodConstraint;
import org.sparx.MethodTag;
import org.sparx.Parameter;
import org.sparx.Repository;

public final class FeatureImporter implements ImportVisitor
{
    private Repository repository;
    private SparxDiagramExporter idMapper;
    private Logger logger;
    
    /**
     * Takes the shared mapper and logger, so the ids looked up here are the ones recorded when the
     * EA elements were created.
     */
    public FeatureImporter(Repository objRepository) 
    {
    	repository = objRepository;
    	idMapper = SparxDiagramExporter.getInstance();
    	logger = Logger.getInstance();
    }

    /**
     * Diagrams need no work in this visitor; only visitClass adds content.
     */
    @Override
    public final void visitDiagram(IDiagram diagram) 
    {
    }
 
    
    @Override
    public final void visitClass(IClass rootClass, int parentID) 
    {
    	int objectID;
        Element eaObject;
        
    	// An id of 0 means the class has no EA element, so nothing can be attached and the class
    	// is skipped.
    	if((objectID = this.idMapper.getElementId(rootClass)) == 0)
    	{    		
    		return;
    	}
    	eaObject = this.repository.GetElementByID(objectID);
    	
        IAttribute[] umlAttributes;
        Attribute myAttribute;
        int position;
    	umlAttributes = rootClass.getAttributes();
        position = 0;
    	// Positions count only the attributes that are kept; e.g. with a, then an association end
    	// b, then c, attribute c gets position 1.
    	for(IAttribute umlAttribute : umlAttributes)
    	{
    		// Association ends, attributes typed by a use case, and attributes whose type has an
    		// actor stereotype do not become EA attributes.
    		if(
    				umlAttribute.getAssociation() == null
    			&&	!(umlAttribute.getType() instanceof IUseCase)
    			&& 	!SparxDiagramExporter.hasActorStereotype(umlAttribute.getType())
    		)
    		{     			
    			myAttribute = (Attribute)eaObject.GetAttributes().AddNew(umlAttribute.getName(), "");
    			myAttribute.SetPos(position);
    			position++;
    	        
    	    	this.logger.log("AttributeType: " + eaObject.GetType());
    			// This first save stores the new attribute before importAttribute fills it in and
    			// saves it again.
    			myAttribute.Update();
    			
    			importAttribute(umlAttribute, myAttribute);
    			// For an Enumeration owner this runs after importAttribute, so the enum stereotype
    			// replaces the stereotype string set there.
    			if(eaObject.GetType().equals("Enumeration"))
    	    	{
    	    		myAttribute.SetStereotype("enum");
    	    		myAttribute.SetStereotypeEx("enum");
    	    		myAttribute.Update();
    	    	}
    		}
    	}

    	importOperations(rootClass, eaObject);
    }

    @Override
    public final void visitPackage(IPackage rootPackage)
    {
    }


    /**
     * Copies visibility, type text, default, flags, stereotypes and notes, with a non-changeable
     * attribute marked const, saves, then adds constraints and tagged values to the saved
     * attribute.
     */
    private void importAttribute(IAttribute umlAttribute, Attribute eaAttribute)
    {
        eaAttribute.SetVisibility(SparxDiagramExporter.getVisibilityName(umlAttribute));

        eaAttribute.SetType(umlAttribute.getTypeExpression());

        eaAttribute.SetDefault(umlAttribute.getInitialValue());

        eaAttribute.SetIsDerived(umlAttribute.isDerived());

        eaAttribute.SetIsStatic(umlAttribute.isStatic());

        eaAttribute.SetIsConst(!umlAttribute.isChangeable());

        eaAttribute.SetStereotypeEx(SparxDiagramExporter.buildStereotypeString(new StereotypeList(umlAttribute.getStereotypes())));

        eaAttribute.SetNotes(idMapper.formatNotes(umlAttribute.getDefinition(), true));

        IElement umlElement;
        // The classifier link is set only when the type element has a nonzero mapped id.
        if((umlElement = umlAttribute.getType()) != null && idMapper.getElementId(umlElement) != 0)
        {
            eaAttribute.SetClassifierID(idMapper.getElementId(umlAttribute.getType()));
        }

        eaAttribute.Update();

        IConstraint[] umlConstraints;
        umlConstraints = umlAttribute.getConstraints();

        AttributeConstraint eaConstraint;
        // Each constraint keeps its name, stores its specification as notes, and gets the
        // localized invariant type.
        for(IConstraint umlConstraint : umlConstraints)
        {
        	eaConstraint = (AttributeConstraint)
        		(eaAttribute.GetConstraints().AddNew( "","" ));
        	eaConstraint.SetName(umlConstraint.getName());
        	eaConstraint.SetNotes(idMapper.formatNotes(umlConstraint.getSpecification(), false));
        	eaConstraint.SetType(Messages.localize("EA_INVARIANT"));
        	eaConstraint.Update();
        }
        AttributeTag eaAttrTag;
        for(ITaggedValue umlTag : umlAttribute.getTaggedValues())
        {
            eaAttrTag = (AttributeTag)
            	(eaAttribute.GetTaggedValues().AddNew("",""));
            eaAttrTag.SetName(umlTag.getKey());
            eaAttrTag.SetValue(umlTag.getValue());
            eaAttrTag.Update();
        }
    }


	/**
	 * Adds methods in model order with positions 0, 1, 2 and so on, saving each before
	 * importOperation fills it in.
	 */
	private void importOperations(IClass rootClass, Element eaObject)
	{
		int position;

		IOperation[] umlOperations;

		umlOperations = rootClass.getOperations();
		Method myMethod;
		position = 0;
		for(IOperation umlOperation : umlOperations)
		{			
			myMethod = (Method) (eaObject.GetMethods().AddNew(umlOperation.getName(), ""));
			myMethod.SetPos(position);
			position++;
			myMethod.Update();     	   
			this.importOperation(umlOperation, myMethod);
		}
	}
	
	/**
	 * Sets the method's properties and saves it, then adds parameters, constraints and tagged
	 * values under the saved method.
	 */
	private void importOperation(IOperation umlOperation, Method myMethod)
	{
		myMethod.SetVisibility(SparxDiagramExporter.getVisibilityName(umlOperation));
		
		myMethod.SetReturnType(umlOperation.getReturnTypeExpression());
		myMethod.SetAbstract(umlOperation.isAbstract());


        myMethod.SetIsStatic(umlOperation.isStatic());
        myMethod.SetIsLeaf(umlOperation.isLeaf());
        IElement	returnType;
    	myMethod.SetStereotypeEx(SparxDiagramExporter.buildStereotypeString(new StereotypeList(umlOperation.getStereotypes())));

        myMethod.SetNotes(idMapper.formatNotes(umlOperation.getDefinition(), true));
        if((returnType = umlOperation.getReturnType()) != null && idMapper.getElementId(returnType) != 0)
        {
            // Methods and parameters take the classifier id as its decimal string, so a mapped id
            // of 42 is passed as "42".
            myMethod.SetClassifierID(Integer.valueOf(idMapper.getElementId(umlOperation.getReturnType())).toString());
        }

		myMethod.Update();

     	
     	Parameter myParameter;
		int position = 0;
		
		 // Parameters keep their declared order with positions from 0, and each direction is
		 // passed through as the EA kind.
		 for(IParameter parameter : umlOperation.getParameters())
		 {
			 myParameter = (Parameter) (myMethod.GetParameters().AddNew(parameter.getName(), ""));


			 myParameter.SetType(			 parameter.getTypeExpression() );
			 IElement umlElement;
			 
		     if((umlElement = parameter.getType()) != null && idMapper.getElementId(umlElement) != 0)
		     {				 
		         myParameter.SetClassifierID(
		             Integer.valueOf(idMapper.getElementId(parameter.getType())).toString()
		         );
		     }

			 myParameter.SetPosition(position);
			 position++;
			 myParameter.SetKind(parameter.getDirection());
			 myParameter.Update();

		 }

        MethodConstraint	eaConstraint;
    	for(IConstraint umlConstraint : umlOperation.getConstraints())
    	{
    			// Operation constraints go into the method's preconditions collection, typed with
    			// the localized invariant name.
    			eaConstraint = (MethodConstraint)(myMethod.GetPreConditions().AddNew(umlConstraint.getName(), ""));
    			eaConstraint.SetNotes(idMapper.formatNotes(umlConstraint.getSpecification(), false));
    			eaConstraint.SetType(Messages.localize("EA_INVARIANT"));
    			eaConstraint.Update();
    			

    	}
    	
	    MethodTag methodTag;
	    // Each tagged value's key becomes the EA tag name, and its value is copied as is.
	    for(ITaggedValue tag : umlOperation.getTaggedValues())
	    {
	    	methodTag = (MethodTag)myMethod.GetTaggedValues().AddNew("","");
	        methodTag.SetName(tag.getKey()); 
	        methodTag.SetValue(tag.getValue());
	        methodTag.Update();
	    }
	}
}
