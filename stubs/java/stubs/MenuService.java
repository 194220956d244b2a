package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Menu service replacement for OnTVAPI.asmx: answers from one data file (stubs/menu-data.xml,
 * read on each call), selecting the outlet by the posted Outlet_ID (its default menu) or the menu
 * by the posted Menu_ID, in the element names that the app's parsers read. An unknown id gets the
 * Code NotFound.
 */
class MenuService implements HttpHandler {
    private final File data;

    MenuService(File data) {
        this.data = data;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(data).getDocumentElement();
        } catch (Exception e) {
            throw new IOException(e);
        }

        StringBuilder rows = new StringBuilder();
        String code = "OK";
        String desc = method + " done";
        if (method.equals("GetAppSettings")) {
            append(rows, root, "Parameter");
            desc = "Settings are up to date";
        } else if (method.equals("GetMenusOfOutlet")) {
            Element outlet = find(root, "Outlet", "Outlet_ID", form.get("Outlet_ID"));
            if (outlet == null) {
                code = "NotFound";
                desc = "No outlet " + form.get("Outlet_ID");
            } else {
                for (Node n = outlet.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        rows.append("<Menu><Menu_ID>").append(((Element) n).getAttribute("Menu_ID"))
                                .append("</Menu_ID><Display_Name>").append(escape(((Element) n).getAttribute("Display_Name")))
                                .append("</Display_Name></Menu>");
                    }
                }
            }
        } else {
            String node = method.contains("Categories") ? "Category" : method.contains("Items") ? "Item" : "Announcement";
            Element menu;
            if (method.endsWith("ByMenu_ID")) {
                menu = find(root, "Menu", "Menu_ID", form.get("Menu_ID"));
                desc = "No menu " + form.get("Menu_ID");
            } else {
                Element outlet = find(root, "Outlet", "Outlet_ID", form.get("Outlet_ID"));
                menu = outlet == null ? null : find(outlet, "Menu", "Default", "True");
                desc = "No outlet " + form.get("Outlet_ID");
            }
            if (menu == null) {
                code = "NotFound";
            } else {
                append(rows, menu, node);
                desc = method + " done";
            }
        }
        Stubs.reply(exchange, 200, "<root><response><Code>" + code + "</Code><Desc>" + escape(desc) + "</Desc></response>" + rows + "</root>");
    }

    private static Element find(Element parent, String tag, String attribute, String value) {
        NodeList list = parent.getElementsByTagName(tag);
        for (int i = 0; i < list.getLength(); i++) {
            if (((Element) list.item(i)).getAttribute(attribute).equals(value)) {
                return (Element) list.item(i);
            }
        }
        return null;
    }

    /** Writes each `tag` child of parent without the data file's indentation. */
    private static void append(StringBuilder out, Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(tag)) {
                write(out, (Element) n);
            }
        }
    }

    private static void write(StringBuilder out, Element element) {
        out.append('<').append(element.getNodeName()).append('>');
        if (element.getElementsByTagName("*").getLength() == 0) {
            out.append(escape(element.getTextContent()));
        } else {
            for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    write(out, (Element) n);
                }
            }
        }
        out.append("</").append(element.getNodeName()).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
