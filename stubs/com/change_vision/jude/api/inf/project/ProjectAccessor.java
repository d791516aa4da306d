// Stand-in for the Astah API: reads the XML model file and answers every model getter from it.
package com.change_vision.jude.api.inf.project;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.change_vision.jude.api.inf.exception.ProjectNotFoundException;
import com.change_vision.jude.api.inf.model.IDiagram;
import com.change_vision.jude.api.inf.model.IModel;
import com.change_vision.jude.api.inf.presentation.INodePresentation;
import com.change_vision.jude.api.inf.presentation.IPresentation;

/**
 * Astah opens its own project files; this stub reads a single XML file instead. Each element
 * becomes a proxy of the API interface named "I" plus its tag, and each getter is answered from
 * that element's attributes or children.
 */
public final class ProjectAccessor {
    private File file;
    private IModel project;

    public void open(String path) {
        close();
        File f = new File(path).getAbsoluteFile();
        if (!f.isFile()) {
            throw new ProjectNotFoundException("No such model file: " + f);
        }
        Element root;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // fail quietly instead of printing to stderr
            root = builder.parse(f).getDocumentElement();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            // Astah's open declares separate exceptions, IOException among them, for a file it
            // cannot read. Here every failure, malformed XML included, is thrown as
            // ProjectNotFoundException.
            throw new ProjectNotFoundException("Not a model file: " + f + " (" + e.getMessage() + ")");
        }
        if (!root.getTagName().equals("Model")) {
            throw new ProjectNotFoundException("Not a model file, the root element is <" + root.getTagName() + ">: " + f);
        }
        Map<String, Element> ids = new HashMap<>();
        Map<Node, Object> proxies = new IdentityHashMap<>();
        build(root, ids, proxies);
        file = f;
        project = (IModel) proxies.get(root);
    }

    public IModel getProject() {
        return project;
    }

    public String getProjectPath() {
        return file == null ? null : file.getPath();
    }

    public void close() {
        file = null;
        project = null;
    }

    private static void build(Element el, Map<String, Element> ids, Map<Node, Object> proxies) {
        Class<?> type = find("I" + el.getTagName());
        if (type == null) {
            throw new ProjectNotFoundException("Unknown element <" + el.getTagName() + "> in the model file");
        }
        proxies.put(el, Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new Handler(el, ids, proxies)));
        if (el.hasAttribute("id")) {
            ids.put(el.getAttribute("id"), el);
        }
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                build((Element) n, ids, proxies);
            }
        }
    }

    private static Class<?> find(String name) {
        for (String pkg : new String[] {"model", "presentation"}) {
            try {
                return Class.forName("com.change_vision.jude.api.inf." + pkg + "." + name);
            } catch (ClassNotFoundException e) {
                // not in this package
            }
        }
        return null;
    }

    private static final class Handler implements InvocationHandler {
        private final Element el;
        private final Map<String, Element> ids;
        private final Map<Node, Object> proxies;

        Handler(Element el, Map<String, Element> ids, Map<Node, Object> proxies) {
            this.el = el;
            this.ids = ids;
            this.proxies = proxies;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args) {
            String name = m.getName();
            Class<?> t = m.getReturnType();
            if (m.getDeclaringClass() == Object.class) {
                return name.equals("equals") ? (Object) (proxy == args[0])
                        : name.equals("hashCode") ? (Object) System.identityHashCode(proxy) : el.getTagName() + "#" + el.getAttribute("id");
            }
            if (name.equals("getProperty")) {
                return el.getAttribute((String) args[0]);
            }
            if (name.equals("getDiagram") && proxy instanceof IPresentation) {
                for (Node n = el.getParentNode(); n != null; n = n.getParentNode()) {
                    if (proxies.get(n) instanceof IDiagram) {
                        return proxies.get(n);
                    }
                }
                return null;
            }
            if (name.equals("getParents")) {
                INodePresentation parent = ((INodePresentation) proxy).getParent();
                return parent == null ? new INodePresentation[0] : new INodePresentation[] {parent};
            }
            String key = name.equals("getId") || name.equals("getID") ? "id" : name.equals("getAllPoints") ? "points"
                    : name.equals("getSourceEnd") ? "source" : name.equals("getTargetEnd") ? "target" : name.replaceFirst("^(get|is)", "");
            key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
            String v = el.getAttribute(key).trim();
            // DOM's getAttribute gives "" for an attribute that is absent. So where Astah returns
            // the model's stored value, a missing attribute here reads as "", false, 0, 0.0, an
            // empty array or null.
            if (t == String.class) {
                return el.getAttribute(key);
            } else if (t == boolean.class) {
                return "true".equals(v);
            } else if (t == int.class) {
                return v.isEmpty() ? 0 : Integer.parseInt(v);
            } else if (t == double.class) {
                return number(key);
            } else if (t == String[].class) {
                return v.isEmpty() ? new String[0] : v.split("\\s*,\\s*");
            } else if (t == Point2D[].class) {
                String[] xys = v.isEmpty() ? new String[0] : v.split("\\s+");
                Point2D[] points = new Point2D[xys.length];
                for (int i = 0; i < xys.length; i++) {
                    String[] xy = xys[i].split(",");
                    points[i] = new Point2D.Double(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
                }
                return points;
            } else if (t == Rectangle2D.class) {
                return new Rectangle2D.Double(number("x"), number("y"), number("width"), number("height"));
            } else if (t == Map.class) {
                Map<String, String> map = new LinkedHashMap<>();
                NamedNodeMap attributes = el.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
                }
                return map;
            } else if (t.isInterface()) {
                return ref(v, t);
            } else if (t.isArray() && t.getComponentType().isInterface()) {
                List<Object> found = new ArrayList<>();
                if (el.hasAttribute(key)) {
                    for (String id : v.isEmpty() ? new String[0] : v.split("\\s+")) {
                        found.add(ref(id, t.getComponentType()));
                    }
                } else {
                    for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
                        found.add(t.getComponentType().isInstance(proxies.get(n)) ? proxies.get(n) : null);
                    }
                }
                found.removeIf(o -> o == null);
                return found.toArray((Object[]) Array.newInstance(t.getComponentType(), 0));
            }
            // Astah's model objects implement every method of their interfaces. Here any other
            // getter, and every setter (void is not handled above), throws
            // UnsupportedOperationException.
            throw new UnsupportedOperationException(m.toString());
        }

        private double number(String key) {
            String v = el.getAttribute(key).trim();
            return v.isEmpty() ? 0.0 : Double.parseDouble(v);
        }

        private Object ref(String id, Class<?> type) {
            Element target = ids.get(id);
            Object p = target == null ? null : proxies.get(target);
            return type.isInstance(p) ? p : null;
        }
    }
}
