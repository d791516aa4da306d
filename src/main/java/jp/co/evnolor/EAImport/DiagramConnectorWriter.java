/*
 * Transfers the layout of diagram links from the source model into diagrams of a Sparx repository
 * and adds the messages of communication diagrams as repository connectors. visitDiagram passes
 * each link presentation to setConnectorStyleOfDiagram, which resolves the repository diagram and
 * connector ids through the shared SparxDiagramExporter singleton and adds a DiagramLink carrying
 * a waypoint path, a style and, for straight links, edge geometry. For communication diagrams it
 * then calls addCommunicationMessages, which adds a Collaboration connector for each message whose
 * two ends are joined by an existing Association. It then writes the remaining connector columns
 * with a direct SQL UPDATE. The class and package callbacks do nothing.
 */
package jp.co.evnolor.EAImport;

import com.change_vision.jude.api.inf.exception.InvalidUsingException;
import com.change_vision.jude.api.inf.model.IAssociation;
import com.change_vision.jude.api.inf.model.IAssociationEnd;
import com.change_vision.jude.api.inf.model.IClass;
import com.change_vision.jude.api.inf.model.ICommunicationDiagram;
import com.change_vision.jude.api.inf.model.IDependency;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IElement;
import com.change_vision.jude.api.inf.model.IGeneralization;
import com.change_vision.jude.api.inf.model.IMessage;
import com.change_vision.jude.api.inf.model.IPackage;
import com.change_vision.jude.api.inf.presentation.ILinkPresentation;
import com.change_vision.jude.api.inf.presentation.INodePresentation;
import com.change_vision.jude.api.inf.presentation.IPresentation;

import java.awt.Point;
import java.awt.geom.Point2D;

import org.sparx.Collection;
import org.sparx.Connector;
import org.sparx.Diagram;
import org.sparx.DiagramLink;
import org.sparx.Element;
import org.sparx.Repository;

public final class DiagramConnectorWriter implements ImportVisitor
{
  private Repository repository;
  /**
   * Shared mapper from source model objects and presentations to repository ids; the code here
   * treats an id of 0 as not found.
   */
  private SparxDiagramExporter idMapper;
  private Logger logger;


  public DiagramConnectorWriter(Repository repository)
  {
    this.repository = repository;
    idMapper = SparxDiagramExporter.getInstance();
    logger = Logger.getInstance();
  }

  @Override
  public final void visitDiagram(IDiagram diagram)
  {
    this.logger.log("Diagram: " +  diagram.getName());

    // An InvalidUsingException stops the remaining links of this diagram, but since it is caught
    // here the communication messages below are still added.
    try
    {
      for (IPresentation presentation : diagram.getPresentations())
      {
        if (presentation instanceof ILinkPresentation)
        {
          setConnectorStyleOfDiagram(diagram, (ILinkPresentation)presentation);
        }
      }
    }
    catch (InvalidUsingException e)
    {
      this.logger.logIfEnabled("setConnectorStyleOfDiagram Error:" + e.getMessage(), true);
    }

    if (diagram instanceof ICommunicationDiagram)
    {
      addCommunicationMessages((ICommunicationDiagram)diagram);
    }
  }

  /**
   * Adds one DiagramLink for a link presentation; returns without change when the diagram or the
   * connector id cannot be resolved.
   */
  private void setConnectorStyleOfDiagram(IDiagram jDiagram, ILinkPresentation linkPresentation ) throws InvalidUsingException
  {
    // EA diagram object
    Diagram eaDiagram;

    // get the ea interface object of diagram
    int diagramId = idMapper.getDiagramId(jDiagram);
    if ((eaDiagram = repository.GetDiagramByID(diagramId)) == null) {
      return;
    }

    // When set, waypoints are listed from last to first and the target end is written as the
    // start, matching a repository connector whose ends run opposite to the presentation.
    boolean bReverse = false;

    // get the model of the link
    IElement jConnector = linkPresentation.getModel();

    // get the connector id
    int connectorId;
    // Links with no model element are looked up by presentation instead; of these only note
    // anchors are reversed.
    if (jConnector == null)
    {
      connectorId = idMapper.getLinkIdByPresentation(linkPresentation);

      if (linkPresentation.getType().equals("NoteAnchor")){
        bReverse = true;
      }
    }
    else
    {
      connectorId = idMapper.getLinkId(jConnector);

      // if the connector is dependency, reverse end
      if (jConnector instanceof IDependency)

        bReverse = true;
      // if the connector is generalization, reverse end
      else if (jConnector instanceof IGeneralization)

        bReverse = true;
      // if the  connector is aggregation, reverse end
      else if(jConnector instanceof IAssociation){
        // Associations are reversed only when SparxDiagramExporter.isAggregationPair accepts their
        // member ends.
        IAssociationEnd[] ends = ((IAssociation)jConnector).getMemberEnds();
        if(SparxDiagramExporter.isAggregationPair(ends)){
          bReverse  = true;
        }
      }
    }

    // the connector is not found in repository
    if (connectorId == 0)
    {
      return;
    }

    // new diagram link
    DiagramLink diagramLink;
    // add a diagram link with an empty name
    diagramLink = (DiagramLink) eaDiagram.GetDiagramLinks().AddNew("","");

    // set diagram link connector id
    diagramLink.SetConnectorID(connectorId);

    // set diagram link path
    String path = buildWaypoints(linkPresentation, SparxDiagramExporter.getDiagramOrigin(jDiagram), bReverse);
    diagramLink.SetPath(path);

    this.logger.trace(linkPresentation.getProperties().toString());

    // set diagram link style
    String style = "";
    // The style string is a run of key=value; pairs from formatProperty; right-angled lines also
    // get TREE=OS.
    style += ModelImporter.formatProperty("Color", SparxDiagramExporter.convertHexColor(linkPresentation.getProperty("line.color")));
    style += ModelImporter.formatProperty("LWidth", linkPresentation.getProperty("line.width"));

    if(linkPresentation.getProperty("line.shape").equals("line_right_angle")) {
      style +=  "TREE=OS;";
    }

    diagramLink.SetStyle(style);

    // set diagram link geometry when the link has no intermediate points
    if (path.equals(""))
    {
      // For example, with the source end on the top edge at x=120 and the source centre at x=100,
      // and the target end on the left edge at y=50 with the target centre at y=60, the result is
      // "SX=20;EY=10;EDGE=1;".
      String geometry = "";
      if (bReverse)
      {
        // Reversed links take the presentation's second point and target shape as the start, and
        // the first point and source shape as the end.
        geometry = buildEdgeOffset(linkPresentation.getPoints()[1], linkPresentation.getTarget(), "S");
        geometry += buildEdgeOffset(linkPresentation.getPoints()[0], linkPresentation.getSource(), "E");
        geometry += findEdge(linkPresentation.getPoints()[1], linkPresentation.getTarget());
      }
      else
      {
        geometry = buildEdgeOffset(linkPresentation.getPoints()[0], linkPresentation.getSource(), "S");
        geometry += buildEdgeOffset(linkPresentation.getPoints()[1], linkPresentation.getTarget(), "E");
        geometry += findEdge(linkPresentation.getPoints()[0], linkPresentation.getSource());
      }

      this.logger.trace("Geometry: " + geometry);
      diagramLink.SetGeometry(geometry);
    }
    diagramLink.Update();
  }

  /**
   * Interior points are made relative to the diagram origin with y negated; e.g. points
   * (0,0),(150,80),(200,120),(300,300) and origin (50,20) give "100:-60;150:-100;", or
   * "150:-100;100:-60;" when reversed.
   */
  private static String buildWaypoints(ILinkPresentation linkPresentation, Point diagramOrigin, boolean reverse)
  {
    // the path is built from the intermediate points of the link,
    // relative to the diagram origin with the y axis flipped
    String path = "";
    Point2D[] waypoints = linkPresentation.getPoints();

    // if just two waypoints, the connector has no path
    if (waypoints.length == 2)
    {
      // A link with only its two end points has no intermediate points, so the empty path makes
      // the caller write edge geometry instead.
      return "";
    }

    for (int i = 1; i < waypoints.length - 1; i++)
    {

      // Coordinates are truncated to int before the origin is subtracted, so fractions are
      // dropped.
      int x = (int)waypoints[i].getX() - diagramOrigin.x;
      int y =  - (int)waypoints[i].getY() + diagramOrigin.y;
      if (reverse)
      { path = Integer.toString(x) + ":" + Integer.toString(y) + ";" + path;}
      else
        path += Integer.toString(x) + ":" + Integer.toString(y) + ";";
    }
    return path;
  }

  /**
   * Gives the offset of an end point from the shape centre along the edge it lies on: X for top
   * and bottom edges, Y for left and right edges with y measured upward. Returns "" when the shape
   * is null or no edge is matched.
   */
  private String buildEdgeOffset(Point2D position, INodePresentation jShape, String prefix)
  {
    if (jShape == null)
    {
      return "";
    }

    double centerX = jShape.getRectangle().getCenterX();
    double centerY = jShape.getRectangle().getCenterY();
    this.logger.trace("EdgeInfo: " + findEdge(position, jShape));
    String signVal ="";
    switch (findEdge(position, jShape))
    {
      case "EDGE=1;":
        signVal = "X=" + Integer.toString((int) (position.getX() - centerX));
        break;
      case "EDGE=2;":
        // Centre minus position makes points above the centre positive; e.g. centre y=60 and point
        // y=50 give "Y=10".
        signVal = "Y=" + Integer.toString((int) (centerY - position.getY()));
        break;
      case "EDGE=3;":
        signVal = "X=" + Integer.toString((int) (position.getX() - centerX));
        break;
      case "EDGE=4;":
        signVal = "Y=" + Integer.toString((int) (centerY - position.getY()));
        break;
      default:
        return "";
    }
    return prefix + signVal + ";";
  }

  /**
   * Edge codes are 1 top, 2 right, 3 bottom, 4 left. The checks run left, top, right, bottom, so a
   * point near the top-left corner gets EDGE=4.
   */
  private String findEdge(Point2D position, INodePresentation jShape)
  {
    if (jShape == null)
    {
      return "";
    }

    double topX = jShape.getRectangle().getX();
    double topY = jShape.getRectangle().getY();
    this.logger.trace(topX + ":" + topY + ":" + position.toString());
    this.logger.trace(Double.toString(topX + jShape.getWidth()));

    if (isNear(position.getX(), topX))
    {
      return "EDGE=4;";
    }

    if (isNear(position.getY(), topY))
    {
      return "EDGE=1;";
    }

    if (isNear(position.getX() , topX + jShape.getWidth()))
    {
      return "EDGE=2;";
    }

    if (isNear(position.getY(), topY + jShape.getHeight()))
    {
      return "EDGE=3;";
    }
    return "";
  }

  /**
   * True only when the values differ by strictly less than 3; 10 and 12.5 are near, 10 and 13 are
   * not.
   */
  private static boolean isNear(double posA, double posB)
  {
    if (posA - posB < 3 && posB - posA < 3)
    {
      return true;
    }
    return false;
  }

  /**
   * Walks the diagram's message presentations in order, adding a Collaboration connector on the
   * source element for each message that passes the checks.
   */
  private void addCommunicationMessages(ICommunicationDiagram communicationDiagram)
  {
    // logger debug output
    this.logger.log("Add CommunicationMessage:" + communicationDiagram.getName());

    // send sequence no. when add communication message
    int ConnectorSequenceNo = 1;

    // previous message index
    String OldIndex = "0";

    try
    {
      for (IPresentation presentation : communicationDiagram.getPresentations())
      {
        // The cast below relies on every "Message" presentation having an IMessage model.
        if (presentation.getType().equals("Message"))
        {
          // get model element
          IMessage message = (IMessage)presentation.getModel();

          // logger debug output
          this.logger.log("Message:" + message.getName());

          // get the element ids of the source and the target
          int SourceObjId = idMapper.getElementId(message.getSource());
          int TargetObjId = idMapper.getElementId(message.getTarget());

          // if either SourceObjId or TargetObjId is zero, skip adding the communication message
          if (SourceObjId == 0){
            ConnectorSequenceNo++;
            continue;
          }
          if (TargetObjId == 0){
            ConnectorSequenceNo++;
            continue;
          }

          // get source element from repository
          Element sourceElement;
          if ((sourceElement = repository.GetElementByID(SourceObjId)) == null) {
            ConnectorSequenceNo++;
            continue;
          }

          // check association is or not
          int associationId;
          // findAssociationId matches either direction, so passing the source as supplier and the
          // target as client finds the association both ways round.
          if ((associationId = findAssociationId(sourceElement.GetConnectors(), SourceObjId, TargetObjId)) == 0) {
            ConnectorSequenceNo++;
            continue;
          }

          // add to connectors
          Connector connector;

          // add a connector
          // create connector
          // set name
          // set type
          connector = (Connector) sourceElement.GetConnectors().AddNew(message.getName(), "Collaboration");

          // set the source element as client
          connector.SetClientID(SourceObjId);

          // set the target element as supplier
          connector.SetSupplierID(TargetObjId);

          // set the owning diagram
          connector.SetDiagramID(idMapper.getDiagramId(communicationDiagram));

          // set the direction
          connector.SetDirection("Source -> Destination");

          // set connector sequence
          connector.SetSequenceNo(ConnectorSequenceNo);

          // Update
          connector.Update();

          // apply the message signature and get the PDATA2 value
          String PDATA2 = idMapper.applyMessageSignature(message, connector);

          // make sql query string
          // Single quotes are doubled to keep the text a valid SQL literal.
          String updQuery = "PDATA2 = '" + PDATA2.replace("'", "''") + "', ";

          // The id of the association found above is written into the SourceIsAggregate column.
          updQuery = updQuery + "SourceIsAggregate = " + associationId + ", ";

          if (message.isAsynchronous()) {
            updQuery = updQuery + "PDATA1 = 'Asynchronous', ";
          }
          else {
            updQuery = updQuery + "PDATA1 = 'Synchronous', ";
          }

          if (! message.getGuard().isEmpty() ) {
            updQuery = updQuery + "Btm_Mid_Label = '" + message.getGuard().replace("'", "''") + "', ";
          }

          // HeadStyle is set only when this index's first digit is larger than the last added
          // message's; e.g. "2.1" after "1.3" sets it, "1.2" after "1.1" does not.
          if (isIndexGreater(message.getIndex(), OldIndex)){
            updQuery = updQuery + "HeadStyle = 1, ";
          }

          updQuery = updQuery + "PDATA3 = 'Call', PDATA4 = '" + message.getIndex().replace("'", "''") + "'";

          // complete sql query
          updQuery = "UPDATE t_connector SET " + updQuery + " WHERE Connector_ID = " + connector.GetConnectorID() + ";";

          // update
          repository.Execute(updQuery);

          SparxDiagramExporter.copyConnectorTags(message, connector);

          // Only added messages update OldIndex; skipped messages leave the previous value in
          // place.
          OldIndex = message.getIndex();

          // next sequence no
          ConnectorSequenceNo++;
        }
      }
    }
    catch (InvalidUsingException e)
    {
      this.logger.logIfEnabled("addCommunicationMessages Error:" + e.getMessage(), true);
    }
  }

  /**
   * Returns the id of the first Association connector joining the two elements in either
   * direction, or 0 if there is none.
   */
  private static int findAssociationId(Collection connectors, int supplierId, int clientId){
    for (Object obj : connectors){
      Connector connector = (Connector)obj;
      if (connector.GetType().equals("Association")){
          if(connector.GetSupplierID() == supplierId && connector.GetClientID() == clientId
                  || connector.GetSupplierID() == clientId && connector.GetClientID() == supplierId) {
            return connector.GetConnectorID();
          }
      }
    }
    return 0;
  }

  /**
   * Compares only the first character of each index as a digit, so "10" against "9" compares 1
   * with 9 and gives false. Empty strings or a non-digit first character also give false.
   */
  private static boolean isIndexGreater(String strLeft, String strRight){
    if (strLeft.isEmpty() || strRight.isEmpty()) {
      return false;
    }
    int leftIndex;
    int rightIndex;
    try
    {
      leftIndex = Integer.parseInt(strLeft.substring(0,1));
      rightIndex = Integer.parseInt(strRight.substring(0,1));

      if (leftIndex > rightIndex){
        return true;
      }
    }
    catch (NumberFormatException ex)
    {
      return false;
    }

    return false;
  }

  /**
   * This writer handles only diagrams; the class and package callbacks are empty.
   */
  @Override
  public final void visitClass(IClass klass, int parentID)
  {
  }

  @Override
  public final void visitPackage(IPackage jPackage)
  {
  }
}
