package com.ibm.xsp.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.xsp.config.ConfigureCoreListener;
import com.ibm.xsp.page.compiled.PageToClassNameUtil;
import com.ibm.xsp.page.file.PageFile;
import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.page.parse.FacesDeserializer;
import com.ibm.xsp.page.parse.FacesReader;
import com.ibm.xsp.page.translator.LogicalPage;
import com.ibm.xsp.page.translator.PhysicalPage;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.registry.FacesClassLoaderImpl;
import com.ibm.xsp.registry.FacesProjectImpl;
import com.ibm.xsp.registry.SharableRegistryImpl;
import com.ibm.xsp.registry.config.ConfigRegisterer;

/** P4-01, P4-04: a page built from markup is served by the page servlet in Jetty through the JSF life cycle; P4-07: its server-side script is evaluated. */
public class FacesServletTest {

    /** The data sources of a control. */
    private static final String DATA = "<property><property-name>data</property-name><property-class>java.util.List</property-class>"
            + "<property-extension><collection-property>true</collection-property><property-item-class>com.ibm.xsp.model.DataSource</property-item-class>"
            + "<property-add-method>addData</property-add-method></property-extension></property>";

    private static final String CONFIG = "<faces-config><faces-config-extension><namespace-uri>http://www.ibm.com/xsp/core</namespace-uri>"
            + "<default-prefix>xp</default-prefix></faces-config-extension>"
            + tag("view", "com.ibm.xsp.component.UIViewRootEx2", "javax.faces.ViewRoot", DATA)
            + tag("form", "com.ibm.xsp.component.xp.XspForm", "javax.faces.Form")
            + tag("text", "com.ibm.xsp.component.xp.XspOutputText", "javax.faces.Output")
            + tag("inputText", "com.ibm.xsp.component.xp.XspInputText", "javax.faces.Input")
            + tag("messages", "com.ibm.xsp.component.xp.XspMessages", "javax.faces.Messages")
            + tag("fileUpload", "com.ibm.xsp.component.xp.XspFileUpload", "com.ibm.xsp.Fileupload")
            + tag("eventHandler", "com.ibm.xsp.component.xp.XspEventHandler", "com.ibm.xsp.Command")
            + tag("comboBox", "com.ibm.xsp.component.xp.XspSelectOneMenu", "javax.faces.SelectOne")
            + tag("selectItem", "com.ibm.xsp.component.UISelectItemEx", "javax.faces.SelectItem", prop("itemLabel", "java.lang.String") + prop("itemValue", "java.lang.Object"))
            + tag("repeat", "com.ibm.xsp.component.xp.XspDataIterator", "com.ibm.xsp.DataIterator", prop("var", "java.lang.String"))
            + tag("viewPanel", "com.ibm.xsp.component.xp.XspViewPanel", "javax.faces.Data")
            + tag("viewColumn", "com.ibm.xsp.component.xp.XspViewColumn", "com.ibm.xsp.Column", prop("columnName", "java.lang.String"))
            + "<complex-type><complex-id>test.DominoView</complex-id><complex-class>com.ibm.xsp.model.domino.DominoViewData</complex-class>"
            + prop("var", "java.lang.String") + prop("databaseName", "java.lang.String") + prop("viewName", "java.lang.String")
            + "<complex-extension><tag-name>dominoView</tag-name></complex-extension></complex-type>"
            + "<complex-type><complex-id>test.SetValue</complex-id><complex-class>com.ibm.xsp.actions.SetValueAction</complex-class>"
            + prop("binding", "javax.faces.el.ValueBinding") + prop("value", "java.lang.Object")
            + "<complex-extension><tag-name>setValue</tag-name></complex-extension></complex-type>"
            + "<complex-type><complex-id>test.Save</complex-id><complex-class>com.ibm.xsp.actions.SaveAction</complex-class>"
            + "<complex-extension><tag-name>save</tag-name></complex-extension></complex-type>"
            + "<complex-type><complex-id>test.DominoDocument</complex-id><complex-class>com.ibm.xsp.model.domino.DominoDocumentData</complex-class>"
            + prop("var", "java.lang.String") + prop("databaseName", "java.lang.String") + prop("formName", "java.lang.String")
            + "<complex-extension><tag-name>dominoDocument</tag-name></complex-extension></complex-type>"
            + "<complex-type><complex-id>test.IntegerConverter</complex-id><complex-class>javax.faces.convert.IntegerConverter</complex-class>"
            + "<complex-extension><tag-name>convertInteger</tag-name></complex-extension></complex-type></faces-config>";

    private static final String PAGE = "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data>"
            + "<xp:dominoDocument var=\"memo\" databaseName=\"app.nsf\" formName=\"Memo\"/>"
            + "<xp:dominoView var=\"entries\" databaseName=\"app.nsf\" viewName=\"Memos\"/></xp:this.data><xp:form id=\"f\">"
            + "<xp:text value=\"Hello page\"/><xp:inputText id=\"name\" value=\"abc\"/>"
            + "<xp:inputText id=\"age\" value=\"#{sessionScope.age}\"><xp:this.converter><xp:convertInteger/></xp:this.converter></xp:inputText>"
            + "<xp:text id=\"js\" value=\"#{javascript:var n = 1 + 2; 'Sum ' + n}\"/><xp:messages id=\"msgs\"/>"
            + "<xp:fileUpload id=\"file\" value=\"#{sessionScope.file}\"/><xp:text id=\"up\" value=\"#{sessionScope.file.filename}\"/>"
            + "<xp:eventHandler id=\"go\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:setValue binding=\"#{sessionScope.greeting}\" value=\"Done\"/>"
            + "</xp:this.action></xp:eventHandler><xp:text id=\"greet\" value=\"#{sessionScope.greeting}\"/>"
            + "<xp:inputText id=\"subject\" value=\"#{memo.Subject}\"/><xp:eventHandler id=\"store\" event=\"onclick\" submit=\"true\">"
            + "<xp:this.action><xp:save/></xp:this.action></xp:eventHandler>"
            + "<xp:comboBox id=\"color\" value=\"#{sessionScope.color}\"><xp:selectItem itemLabel=\"Red\" itemValue=\"r\"/>"
            + "<xp:selectItem itemLabel=\"Blue\" itemValue=\"b\"/></xp:comboBox>"
            + "<xp:repeat id=\"rows\" value=\"#{javascript:['one', 'two']}\" var=\"row\"><xp:text value=\"[#{row}]\"/></xp:repeat>"
            + "<xp:viewPanel id=\"memos\" value=\"#{entries}\"><xp:viewColumn id=\"c1\" columnName=\"Subject\"/></xp:viewPanel></xp:form></xp:view>";

    private static final String UNID = "0123456789ABCDEF0123456789ABCDEF";

    private static Server server;
    private static FacesServlet servlet;
    private static File webDir;
    private static String base;
    private static ClassLoader oldLoader;

    private static String prop(String name, String cls) {
        return "<property><property-name>" + name + "</property-name><property-class>" + cls + "</property-class></property>";
    }

    private static String tag(String tag, String cls, String family) {
        return tag(tag, cls, family, "");
    }

    private static String tag(String tag, String cls, String family, String more) {
        return "<component><component-type>" + cls + "</component-type><component-class>" + cls + "</component-class>"
                + prop("id", "java.lang.String") + prop("value", "java.lang.Object") + prop("converter", "javax.faces.convert.Converter")
                + prop("event", "java.lang.String") + prop("submit", "boolean") + prop("action", "javax.faces.el.MethodBinding") + more
                + "<component-extension><tag-name>" + tag + "</tag-name><component-family>" + family + "</component-family></component-extension></component>";
    }

    /** Translates the page to its Java class, compiles it and serves the context in Jetty on a free loopback port. */
    @BeforeClass
    public static void startServer() throws Exception {
        SharableRegistryImpl registry = new SharableRegistryImpl("test");
        FacesProjectImpl project = registry.createProject("serving");
        ConfigRegisterer.getInstance().registerProjectConfig(project, new FacesClassLoaderImpl(FacesServletTest.class.getClassLoader()), null,
                "/core.xsp-config", new PageFileSystem() {
                    public PageFile getFile(String uri) {
                        return new PageFile() {
                            public boolean exists() {
                                return true;
                            }

                            public long getLastModified() {
                                return 1;
                            }

                            public InputStream getInputStream() {
                                return new ByteArrayInputStream(CONFIG.getBytes());
                            }
                        };
                    }

                    public String getIdentifier() {
                        return "mem";
                    }

                    public String[] getConfigFilePaths() {
                        return new String[] { "/core.xsp-config" };
                    }
                });
        registry.refreshReferences();
        String cls = PageToClassNameUtil.getClassNameForPage("/hello.xsp");
        LogicalPage page = new LogicalPage(cls, "/hello.xsp");
        page.addMainPage(new PhysicalPage(null, new FacesDeserializer(registry).readRoot(new FacesReader(new ByteArrayInputStream(PAGE.getBytes()))), null, 0));
        File dir = Files.createTempDirectory("xsp-pages").toFile();
        File src = new File(dir, cls.substring(cls.lastIndexOf('.') + 1) + ".java");
        try (Writer w = new FileWriter(src)) {
            w.write(new Translator(registry, null).translate(page));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", System.getProperty("java.class.path"),
                "-d", dir.getPath(), src.getPath()));

        oldLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader pages = new URLClassLoader(new URL[] { dir.toURI().toURL() }, FacesServletTest.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(pages);
        System.setProperty("xsp.upload.maximumsize", "2");
        File notes = new File(dir, "data/app.nsf/notes");
        notes.mkdirs();
        Files.write(new File(notes.getParentFile(), "database.properties").toPath(), "title=App\n".getBytes());
        Files.write(new File(notes, "8F8.properties").toPath(), ("$UNID=" + UNID + "\nForm=Memo\nSubject=Old subject\n").getBytes());
        Files.write(new File(notes, "8FC.properties").toPath(), "$NoteClass=view\n$TITLE=Memos\n$Selection=Memo\n$Columns=Subject=Subject\n".getBytes());
        Files.write(new File(notes, "900.properties").toPath(), "Form=Memo\nSubject=Another memo\n".getBytes());
        System.setProperty("lotus.domino.data", new File(dir, "data").getPath());
        server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/app");
        File web = new File(dir, "web/WEB-INF");
        web.mkdirs();
        new File(web, "themes").mkdirs();
        Files.write(new File(web, "themes/webstandard.theme").toPath(), ("<theme><control><name>Form</name><property><name>styleClass</name>"
                + "<value>xspForm</value></property></control></theme>").getBytes());
        Files.write(new File(web, "com.ibm.xsp.factories.properties").toPath(),
                "javascript=com.ibm.xsp.binding.javascript.JavaScriptBindingFactoryImpl\n".getBytes());
        context.setResourceBase(web.getParent());
        webDir = web.getParentFile();
        context.setClassLoader(pages);
        context.addEventListener(new ConfigureCoreListener());
        servlet = new FacesServletEx();
        context.addServlet(new ServletHolder(servlet), "*.xsp");
        context.addServlet(new ServletHolder(new FacesGlobalResourceServlet()), "/.ibmxspres/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/app";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        System.clearProperty("xsp.upload.maximumsize");
        System.clearProperty("lotus.domino.data");
        Thread.currentThread().setContextClassLoader(oldLoader);
    }

    private static String read(HttpURLConnection c) throws Exception {
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void servesThePageAsHtml() throws Exception {
        String html = read((HttpURLConnection) new URL(base + "/hello.xsp").openConnection());
        assertTrue(html, html.contains("<form id=\"_id1:f\" method=\"post\""));
        assertTrue(html, html.contains("Hello page"));
        assertTrue(html, html.contains("<input type=\"text\" value=\"abc\" id=\"_id1:f:name\" name=\"_id1:f:name\""));
        assertTrue(html, html.contains("name=\"$$viewid\""));
        assertTrue(html, html.contains("Sum 3"));
        assertTrue(html, html.contains("<option value=\"r\">Red</option>") && html.contains("<option value=\"b\">Blue</option>"));
        assertTrue(html, html.replaceAll("<[^>]*>", "").contains("[one][two]"));
        // the view panel shows the view's entries, sorted on its first column
        assertTrue(html, html.contains("<span id=\"_id1:f:memos:0:c1:_internalViewText\">Another memo</span>")
                && html.matches("(?s).*<span id=\"_id1:f:memos:1:c1:_internalViewText\">(Old|New) subject</span>.*"));
    }
    /** P4-12: the application's theme gives the form its style class. */
    @Test
    public void themeStylesTheForm() throws Exception {
        String html = read((HttpURLConnection) new URL(base + "/hello.xsp").openConnection());
        assertTrue(html, html.matches("(?s).*<form id=\"_id1:f\"[^>]* class=\"xspForm\".*"));
    }

    /** Gets the page, then posts the form back in the same session with the given fields. */
    private static String postBack(String fields) throws Exception {
        return postBack("", fields);
    }

    private static String postBack(String query, String fields) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/hello.xsp" + query).openConnection();
        String html = read(get);
        String cookie = get.getHeaderField("Set-Cookie").split(";")[0];
        String viewId = html.replaceAll("(?s).*name=\"\\$\\$viewid\" id=\"[^\"]*\" value=\"([^\"]*)\".*", "$1");
        HttpURLConnection post = (HttpURLConnection) new URL(base + "/hello.xsp" + query).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", cookie);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("_id1%3Af=_id1%3Af&%24%24viewid=" + java.net.URLEncoder.encode(viewId, "UTF-8") + "&" + fields).getBytes());
        }
        return read(post);
    }

    /** The view is kept on the server under its view id: a post back restores it and applies the value. */
    @Test
    public void postBackRestoresTheViewWithTheSubmittedValue() throws Exception {
        String html = postBack("_id1%3Af%3Aname=xyz&_id1%3Af%3Aage=42");
        assertTrue(html, html.contains("value=\"xyz\""));
        assertTrue(html, html.contains("value=\"42\""));
    }

    /** P4-08: a value the converter refuses is kept as typed and its message is shown. */
    @Test
    public void conversionErrorIsShownInTheMessages() throws Exception {
        String html = postBack("_id1%3Af%3Aname=xyz&_id1%3Af%3Aage=abc");
        assertTrue(html, html.contains("value=\"abc\""));
        assertTrue(html, html.contains("<ul id=\"_id1:f:msgs\"><li>") && html.contains("must be a number"));
    }

    /** P4-06: submitting the form for the event handler runs its simple action, which sets a scope variable. */
    @Test
    public void eventHandlerRunsItsSimpleAction() throws Exception {
        String html = postBack("_id1%3Af%3Aname=xyz&%24%24xspsubmitid=_id1%3Af%3Ago");
        assertTrue(html, html.contains("<span id=\"_id1:f:greet\">Done</span>"));
    }

    /** Posts a multipart body with the view's fields and one file of the given size. */
    private static HttpURLConnection postFile(int size) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/hello.xsp").openConnection();
        String html = read(get);
        String viewId = html.replaceAll("(?s).*name=\"\\$\\$viewid\" id=\"[^\"]*\" value=\"([^\"]*)\".*", "$1");
        StringBuilder body = new StringBuilder();
        String[][] fields = { { "_id1:f", "_id1:f" }, { "$$viewid", viewId }, { "_id1:f:name", "xyz" } };
        for (String[] f : fields) {
            body.append("--XSPB\r\nContent-Disposition: form-data; name=\"").append(f[0]).append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        body.append("--XSPB\r\nContent-Disposition: form-data; name=\"_id1:f:file\"; filename=\"C:\\docs\\notes.txt\"\r\n")
                .append("Content-Type: text/plain\r\n\r\n").append("x".repeat(size)).append("\r\n--XSPB--\r\n");
        HttpURLConnection post = (HttpURLConnection) new URL(base + "/hello.xsp").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", get.getHeaderField("Set-Cookie").split(";")[0]);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XSPB");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return post;
    }

    /** P4-14: a multipart post is parsed: its fields are applied and the file is bound by its client file name. */
    @Test
    public void uploadedFileIsBoundToTheModel() throws Exception {
        String html = read(postFile(100));
        assertTrue(html, html.contains("value=\"xyz\""));
        assertTrue(html, html.contains("<span id=\"_id1:f:up\">notes.txt</span>"));
    }

    /** A request larger than the upload limit (xsp.upload.maximumsize, 2 KB here) is refused. */
    @Test
    public void uploadOverTheLimitIsRefused() throws Exception {
        assertEquals(500, postFile(4000).getResponseCode());
    }

    /** P4-11: the global resource servlet serves /.ibmxspres/ files through its registered providers, with their expiry. */
    @Test
    public void dojoFileIsServedWithItsExpiry() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/.ibmxspres/dojoroot/dojo/xsptest.js").openConnection();
        assertEquals("dojo.provide(\"dojo.xsptest\");\n", read(c));
        assertTrue(c.getHeaderField("Expires") != null);
    }

    /** A resource that no provider knows is refused, its name escaped in the page. */
    @Test
    public void unknownResourceIsNotFound() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/.ibmxspres/nothing/%3Cb%3E.js").openConnection();
        assertEquals(404, c.getResponseCode());
        try (InputStream in = c.getErrorStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            assertTrue(page, page.contains("&lt;b&gt;.js") && !page.contains("<b>"));
        }
    }

    /** P4-05: the page's document data source opens a back-end document by its id, shows an item and saves the value posted. */
    @Test
    public void documentDataSourceReadsAndSavesTheDocument() throws Exception {
        String query = "?documentId=" + UNID + "&action=editDocument";
        String html = read((HttpURLConnection) new URL(base + "/hello.xsp" + query).openConnection());
        assertTrue(html, html.contains("value=\"Old subject\" id=\"_id1:f:subject\""));
        html = postBack(query, "_id1%3Af%3Asubject=New+subject&%24%24xspsubmitid=_id1%3Af%3Astore");
        assertTrue(html, html.contains("value=\"New subject\" id=\"_id1:f:subject\""));
        assertEquals("New subject", lotus.domino.NotesFactory.createSession().getDatabase("", "app.nsf").getDocumentByUNID(UNID).getItemValueString("Subject"));
    }

    /** P4-18: a page rendered in-process, without a servlet container, through the local request, response and session. */
    @Test
    public void pageIsRenderedThroughTheLocalServletEmulation() throws Exception {
        com.ibm.xsp.controller.FacesController controller = servlet.getFacesController();
        com.ibm.xsp.servlet.local.LocalServletContext local = new com.ibm.xsp.servlet.local.LocalServletContext(webDir, new java.util.Hashtable());
        javax.faces.context.FacesContext fc = controller.getFacesContext(local, new com.ibm.xsp.controller.FacesRequestImpl("/hello", "GET"), null);
        try {
            javax.faces.component.UIViewRoot view = controller.getViewHandler().createView(fc, controller.getViewId(fc.getExternalContext().getRequest(), null));
            fc.setViewRoot(view);
            controller.render(fc, view);
            String html = new String(((com.ibm.xsp.servlet.local.LocalHttpServletResponse) fc.getExternalContext().getResponse()).getContent(), "UTF-8");
            assertTrue(html, html.contains("Hello page") && html.contains("Sum 3"));
        } finally {
            controller.release(fc);
        }
    }
}
