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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.xsp.config.ConfigureCoreListener;
import com.ibm.xsp.page.compiled.PageToClassNameUtil;
import com.ibm.xsp.page.parse.FacesDeserializer;
import com.ibm.xsp.page.parse.FacesReader;
import com.ibm.xsp.page.translator.LogicalPage;
import com.ibm.xsp.page.translator.PhysicalPage;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.library.CoreLibrary;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.registry.FacesClassLoaderImpl;
import com.ibm.xsp.registry.FacesProject;
import com.ibm.xsp.registry.SharableRegistryImpl;
import com.ibm.xsp.registry.config.ConfigRegisterer;
import com.ibm.xsp.registry.config.SimpleRegistryProvider;

/** A page built from markup is served by the page servlet in Jetty through the JSF life cycle; its server-side script is evaluated. */
public class FacesServletTest {

    private static final String PAGE = "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data>"
            + "<xp:dominoDocument var=\"memo\" databaseName=\"app.nsf\" formName=\"Memo\"/>"
            + "<xp:dominoView var=\"entries\" databaseName=\"app.nsf\" viewName=\"Memos\"/></xp:this.data><xp:form id=\"f\">"
            + "<xp:text value=\"Hello page\"/><xp:inputText id=\"name\" value=\"abc\"/>"
            + "<xp:inputText id=\"age\" value=\"#{sessionScope.age}\"><xp:this.converter><xp:convertNumber integerOnly=\"true\"/></xp:this.converter></xp:inputText>"
            + "<xp:text id=\"js\" value=\"#{javascript:var n = 1 + 2; 'Sum ' + n}\"/><xp:messages id=\"msgs\"/>"
            + "<xp:fileUpload id=\"file\" value=\"#{sessionScope.file}\"/><xp:text id=\"up\" value=\"#{sessionScope.file.filename}\"/>"
            + "<xp:fileUpload id=\"att\" value=\"#{memo.Body}\"/><xp:fileDownload id=\"dl\" value=\"#{memo.Body}\" allowDelete=\"true\"/><xp:inputRichText id=\"rt\" value=\"#{memo.Body}\"/>"
            + "<xp:eventHandler id=\"go\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:setValue binding=\"#{sessionScope.greeting}\" value=\"Done\"/>"
            + "</xp:this.action></xp:eventHandler><xp:text id=\"greet\" value=\"#{sessionScope.greeting}\"/>"
            + "<xp:inputText id=\"due\" value=\"#{memo.Due}\"><xp:this.converter><xp:convertDateTime pattern=\"yyyy-MM-dd\"/></xp:this.converter></xp:inputText>"
            + "<xp:inputText id=\"n\" value=\"#{memo.N}\"><xp:this.converter><xp:convertNumber/></xp:this.converter></xp:inputText>"
            + "<xp:inputText id=\"subject\" value=\"#{memo.Subject}\"/><xp:eventHandler id=\"store\" event=\"onclick\" submit=\"true\">"
            + "<xp:this.action><xp:save/></xp:this.action></xp:eventHandler><xp:eventHandler id=\"drop\" event=\"onclick\" submit=\"true\"><xp:this.action>"
            + "<xp:deleteAttachments names=\"b.txt\"/></xp:this.action></xp:eventHandler><xp:eventHandler id=\"attach\" event=\"onclick\" submit=\"true\"><xp:this.action>"
            + "<xp:createAttachment name=\"made.txt\" type=\"Body\" value=\"#{javascript:new java.lang.String('made').getBytes()}\"/></xp:this.action></xp:eventHandler>"
            + "<xp:eventHandler id=\"count\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:executeScript script=\"#{javascript:viewScope.n = viewScope.n + 1}\"/>"
            + "</xp:this.action></xp:eventHandler>"
            + "<xp:comboBox id=\"color\" value=\"#{sessionScope.color}\"><xp:selectItem itemLabel=\"Red\" itemValue=\"r\"/>"
            + "<xp:selectItem itemLabel=\"Blue\" itemValue=\"b\"/></xp:comboBox>"
            + "<xp:repeat id=\"rows\" value=\"#{javascript:['one', 'two']}\" var=\"row\"><xp:text value=\"[#{row}]\"/></xp:repeat>"
            + "<xp:viewPanel id=\"memos\" value=\"#{entries}\"><xp:viewColumn id=\"c1\" columnName=\"Subject\"><xp:viewColumnHeader id=\"h1\" value=\"Subject\"/></xp:viewColumn></xp:viewPanel></xp:form></xp:view>";

    /** Each core control; script, validation, simple actions, document mode, partial refresh and HTML filtering. */
    private static final String JOBS = "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"doc\" databaseName=\"app.nsf\"/>"
            + "</xp:this.data><xp:form id=\"f\"><p class=\"raw\">Markup <b>of the page</b></p><xp:label id=\"lbl\" value=\"Label text\" for=\"ta\"/><xp:inputTextarea id=\"ta\" value=\"#{sessionScope.ta}\"/>"
            + "<xp:checkBox id=\"cb\" text=\"Check me\" value=\"#{sessionScope.cb}\"/><xp:radio id=\"rd\" text=\"Pick me\" groupName=\"g\"/>"
            + "<xp:button id=\"btn\" value=\"Press\"/><xp:link id=\"lnk\" value=\"/hello.xsp\" text=\"A link\"/><xp:link id=\"amp\" value=\"/hello.xsp\" text=\"Tom &amp; Jerry\"/><xp:span id=\"sp\"><xp:text value=\"in span\"/></xp:span>"
            + "<xp:div id=\"dv\"><xp:br/></xp:div><xp:table id=\"tb\"><xp:tr><xp:td><xp:text value=\"cell\"/></xp:td></xp:tr></xp:table>"
            + "<xp:listBox id=\"lb\" value=\"#{doc.Topic}\"><xp:selectItem itemLabel=\"L1\" itemValue=\"1\"/></xp:listBox>"
            + "<xp:comboBox id=\"cmb\" value=\"#{doc.Size}\" style=\"width:9em\"><xp:selectItem itemLabel=\"S\" itemValue=\"s\"/></xp:comboBox><xp:inputTextarea id=\"nts\" value=\"#{doc.Notes}\"/>"
            + "<xp:checkBoxGroup id=\"cbg\" value=\"#{doc.Colors}\"><xp:selectItems value=\"#{javascript:['x', 'y']}\"/></xp:checkBoxGroup>"
            + "<xp:radioGroup id=\"rg\" value=\"#{doc.Color}\"><xp:selectItem itemLabel=\"R1\" itemValue=\"1\"/></xp:radioGroup>"
            + "<xp:inputHidden id=\"hid\" value=\"hidden\"/><xp:section id=\"sec\" header=\"Section head\"><xp:text value=\"in section\"/></xp:section>"
            + "<xp:dataTable id=\"dt\" border=\"1\" value=\"#{javascript:['a', 'b']}\" var=\"r\"><xp:column id=\"col\"><xp:this.facets><xp:text xp:key=\"header\" value=\"Column head\"/></xp:this.facets><xp:text value=\"(#{r})\"/></xp:column></xp:dataTable>"
            + "<xp:pager id=\"pg\" for=\"dt\" layout=\"Previous Next\"/><xp:tabbedPanel id=\"tabs\"><xp:tabPanel id=\"t1\" label=\"First tab\">"
            + "<xp:text value=\"first contents\"/></xp:tabPanel><xp:tabPanel id=\"t2\" label=\"Second tab\"><xp:text value=\"second contents\"/></xp:tabPanel></xp:tabbedPanel>"
            + "<xp:image id=\"img\" url=\"/x.png\"/>"
            + "<xp:text id=\"js\" value=\"#{javascript:sessionScope.k = 'v'; sessionScope.k + ':' + getComponent('lbl').getValue()}\"/>"
            + "<xp:inputText id=\"req\" value=\"#{sessionScope.req}\"><xp:this.validators><xp:validateRequired message=\"Needed\"/></xp:this.validators></xp:inputText>"
            + "<xp:inputText id=\"cv\"><xp:this.validators><xp:customValidator validate=\"#{javascript:if (value == 'bad') return 'No bad subjects'}\"/></xp:this.validators></xp:inputText>"
            + "<xp:inputText id=\"bv\"><xp:this.validators><xp:customValidator validate=\"#{javascript:value != 'no'}\" message=\"Not no\"/></xp:this.validators></xp:inputText>"
            + "<xp:messages id=\"msgs\"/><xp:inputText id=\"html\" value=\"#{sessionScope.html}\" htmlFilterIn=\"acf\"/>"
            + "<xp:eventHandler id=\"run\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:actionGroup>"
            + "<xp:executeScript script=\"#{javascript:sessionScope.ran = 'script ran'}\"/><xp:setValue binding=\"#{sessionScope.second}\" value=\"group ran\"/>"
            + "</xp:actionGroup></xp:this.action></xp:eventHandler><xp:text id=\"ran\" value=\"#{sessionScope.ran} #{sessionScope.second}\"/>"
            + "<xp:inputText id=\"subj\" value=\"#{doc.Subject}\"/><xp:eventHandler id=\"edit\" event=\"onclick\" submit=\"true\"><xp:this.action>"
            + "<xp:changeDocumentMode mode=\"edit\" var=\"doc\"/></xp:this.action></xp:eventHandler>"
            + "<xp:include id=\"inc\" pageName=\"/part.xsp\"/><xp:inputText id=\"when\" value=\"#{sessionScope.when}\"><xp:this.converter><xp:convertDateTime type=\"date\"/></xp:this.converter><xp:dateTimeHelper/></xp:inputText>"
            + "<xp:eventHandler id=\"act\" event=\"onclick\" submit=\"true\"><xp:this.action>#{javascript:viewScope.acted = 'script action'}</xp:this.action></xp:eventHandler>"
            + "<xp:text id=\"acted\" value=\"#{viewScope.acted}\"/><xp:text id=\"ft\" htmlFilter=\"striptags\" value=\"#{javascript:'&lt;b&gt;only&lt;/b&gt; text'}\"/>"
            + "<xp:eventHandler id=\"keep\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:save/></xp:this.action></xp:eventHandler>"
            + "<xp:eventHandler id=\"resp\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:createResponse name=\"/jobs.xsp\" var=\"doc\"/></xp:this.action></xp:eventHandler>"
            + "<xp:panel id=\"pnl\"><xp:text id=\"pt\" value=\"#{javascript:'refreshed ' + sessionScope.k}\"/></xp:panel></xp:form></xp:view>";

    /** The definitions' page events, resources, navigation rules, extra attributes, parameters, row actions and list boxes. */
    private static final String DEFS = "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.beforePageLoad><![CDATA[#{javascript:var l = new java.util.ArrayList();"
            + " l.add('a'); l.add('b'); l.add('c'); viewScope.rows = l}]]></xp:this.beforePageLoad><xp:this.beforeRenderResponse><![CDATA[#{javascript:viewScope.shown = 'rendered'}]]>"
            + "</xp:this.beforeRenderResponse><xp:this.resources><xp:styleSheet href=\"/page.css\"/><xp:script src=\"/page.js\" clientSide=\"true\"/></xp:this.resources>"
            + "<xp:this.navigationRules><xp:navigationRule outcome=\"xsp-success\" viewId=\"/part.xsp\"/></xp:this.navigationRules>"
            + "<xp:this.data><xp:dominoDocument var=\"d\" databaseName=\"app.nsf\" formName=\"Memo\"/></xp:this.data><xp:form id=\"f\">"
            + "<xp:inputText id=\"in\" dojoType=\"dijit.form.TextBox\"><xp:this.attrs><xp:attr name=\"placeholder\" value=\"Your name\"/></xp:this.attrs>"
            + "<xp:this.dojoAttributes><xp:dojoAttribute name=\"trim\" value=\"true\"/></xp:this.dojoAttributes></xp:inputText>"
            + "<xp:link id=\"l\" value=\"/part.xsp\" text=\"Part\"><xp:this.parameters><xp:parameter name=\"a\" value=\"1\"/><xp:parameter name=\"b\" value=\"2\"/>"
            + "</xp:this.parameters></xp:link><xp:dataTable id=\"dt\" value=\"#{viewScope.rows}\" var=\"r\"><xp:this.rowAttrs><xp:attr name=\"data-row\" value=\"yes\"/>"
            + "</xp:this.rowAttrs><xp:column id=\"c\"><xp:text value=\"(#{r})\"/></xp:column></xp:dataTable>"
            + "<xp:listBox id=\"one\" value=\"#{viewScope.one}\" size=\"3\" style=\"width:20em\" styleClass=\"pick\" disabled=\"true\"><xp:selectItem itemLabel=\"A\" itemValue=\"a\"/></xp:listBox><xp:inputText id=\"s\" value=\"#{d.Subject}\"/>"
            + "<xp:listBox id=\"many\" multiple=\"true\" value=\"#{d.Colors}\"><xp:selectItem itemLabel=\"Red\" itemValue=\"r\"/><xp:selectItem itemLabel=\"Blue\" itemValue=\"b\"/>"
            + "</xp:listBox><xp:include id=\"inc\" pageName=\"/part.xsp\"><xp:this.beforePageLoad><![CDATA[#{javascript:viewScope.inc = 'included'}]]></xp:this.beforePageLoad>"
            + "</xp:include><xp:text id=\"ev\" value=\"#{viewScope.inc} #{viewScope.shown} #{viewScope.who}\"/>"
            + "<xp:eventHandler id=\"who\" event=\"onclick\" submit=\"true\"><xp:this.parameters><xp:parameter name=\"who\" value=\"Ann\"/></xp:this.parameters>"
            + "<xp:this.action><![CDATA[#{javascript:viewScope.who = who}]]></xp:this.action></xp:eventHandler>"
            + "<xp:eventHandler id=\"del\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:delete value=\"#{viewScope.rows}\" rowIndex=\"1\"/></xp:this.action></xp:eventHandler>"
            + "<xp:eventHandler id=\"ins\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:insert value=\"#{viewScope.rows}\" rowIndex=\"1\" rowData=\"x\"/></xp:this.action></xp:eventHandler>"
            + "<xp:eventHandler id=\"save\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:save/></xp:this.action></xp:eventHandler>"
            + "<xp:eventHandler id=\"cancel\" event=\"onclick\" submit=\"true\" immediate=\"true\" save=\"false\" refreshMode=\"complete\"/></xp:form></xp:view>";

    private static final String UNID = "0123456789ABCDEF0123456789ABCDEF";
    private static final String FILES = "0123456789ABCDEF0123456789ABC908";

    private static Server server;
    private static FacesServlet servlet;
    private static File webDir;
    private static String base;
    private static ClassLoader oldLoader;

    /**
     * The page's Java class, translated with the runtime's own control definitions (its core library) and the custom controls'
     * configs (files of the folder, registered in the application's registry as the designer's builder does), compiled into the folder.
     */
    static void compile(String markup, String name, File dir, String... configs) throws Exception {
        SimpleRegistryProvider core = new SimpleRegistryProvider();
        core.init(new LibraryWrapper(CoreLibrary.LIBRARY_ID, new CoreLibrary()));
        SharableRegistryImpl registry = new SharableRegistryImpl("app");
        registry.addDepend(core.getRegistry());
        FacesProject project = registry.createProject("app");
        for (String config : configs) {
            ConfigRegisterer.getInstance().registerProjectConfig(project, new FacesClassLoaderImpl(FacesServletTest.class.getClassLoader()), null, null,
                    config, new File(dir, config).toURI().toURL(), null, null);
        }
        registry.refreshReferences();
        String cls = PageToClassNameUtil.getClassNameForPage(name);
        LogicalPage page = new LogicalPage(cls, name);
        page.addMainPage(new PhysicalPage(null, new FacesDeserializer(registry).readRoot(new FacesReader(new ByteArrayInputStream(markup.getBytes("UTF-8")))), null, 0));
        File src = new File(dir, cls.substring(cls.lastIndexOf('.') + 1) + ".java");
        try (Writer w = new FileWriter(src)) {
            w.write(new Translator(registry, null).translate(page));
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-cp", System.getProperty("java.class.path"),
                "-d", dir.getPath(), src.getPath()));
    }

    /** Translates the pages to their Java classes, compiles them and serves the context in Jetty on a free loopback port. */
    @BeforeClass
    public static void startServer() throws Exception {
        File dir = Files.createTempDirectory("xsp-pages").toFile();
        compile(PAGE, "/hello.xsp", dir);
        compile(JOBS, "/jobs.xsp", dir);
        compile(DEFS, "/defs.xsp", dir);
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:text value=\"Included part\"/></xp:view>", "/part.xsp", dir);
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:form id=\"f\"><xp:listBox id=\"lb\" value=\"#{sessionScope.lb}\"><xp:this.validators><xp:validateRequired message=\"Pick one\"/>"
                + "</xp:this.validators><xp:selectItem itemLabel=\"L1\" itemValue=\"1\"/></xp:listBox><xp:messages/></xp:form></xp:view>", "/pick.xsp", dir);
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument databaseName=\"app.nsf\"/></xp:this.data><xp:form id=\"f\">"
                + "<xp:inputText id=\"subj\" value=\"#{currentDocument.Subject}\"/><xp:eventHandler id=\"edit\" event=\"onclick\" submit=\"true\">"
                + "<xp:this.action><xp:changeDocumentMode mode=\"edit\"/></xp:this.action></xp:eventHandler></xp:form></xp:view>", "/current.xsp", dir);
        // a custom control with a property and an editable area, its config as the designer writes it, used twice by a page
        Files.write(new File(dir, "cc1.xsp-config").toPath(), ("<faces-config><faces-config-extension><namespace-uri>http://www.ibm.com/xsp/custom</namespace-uri>"
                + "<default-prefix>xc</default-prefix></faces-config-extension><composite-component><component-type>cc1</component-type><composite-name>cc1</composite-name>"
                + "<composite-file>/cc1.xsp</composite-file><property><property-name>heading</property-name><property-class>string</property-class></property>"
                + "</composite-component></faces-config>").getBytes());
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:div styleClass=\"cc\"><xp:text value=\"Heading #{compositeData.heading}\"/>"
                + "<xp:callback facetName=\"body\" id=\"cb\"/></xp:div></xp:view>", "/cc1.xsp", dir, "cc1.xsp-config");
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\" xmlns:xc=\"http://www.ibm.com/xsp/custom\"><xp:form id=\"f\"><xc:cc1 heading=\"First\"/>"
                + "<xc:cc1 id=\"second\" heading=\"Second\"><xp:this.facets><xp:div xp:key=\"body\">From the page<xp:inputText id=\"name\" value=\"#{sessionScope.ccName}\"/>"
                + "<xp:button id=\"run\" value=\"Run\"><xp:eventHandler id=\"go\" event=\"onclick\" submit=\"true\"><xp:this.action>"
                + "#{javascript:sessionScope.ccRan = 'Ran for ' + sessionScope.ccName}</xp:this.action></xp:eventHandler></xp:button>"
                + "<xp:text id=\"ran\" value=\"#{sessionScope.ccRan}\"/></xp:div></xp:this.facets></xc:cc1></xp:form></xp:view>", "/usecc.xsp", dir, "cc1.xsp-config");

        oldLoader = Thread.currentThread().getContextClassLoader();
        ClassLoader pages = new URLClassLoader(new URL[] { dir.toURI().toURL() }, FacesServletTest.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(pages);
        System.setProperty("xsp.upload.maximumsize", "2");
        File notes = new File(dir, "data/app.nsf/notes");
        notes.mkdirs();
        Files.write(new File(notes.getParentFile(), "database.properties").toPath(), "title=App\n".getBytes());
        Files.write(new File(notes, "8F8.properties").toPath(), ("$UNID=" + UNID + "\nForm=Memo\nSubject=Old subject\nColor=1\nNotes=Line one\\nLine two\n").getBytes());
        Files.write(new File(notes, "8FC.properties").toPath(), "$NoteClass=view\n$TITLE=Memos\n$Selection=Memo\n$Columns=Subject=Subject\n".getBytes());
        Files.write(new File(notes, "900.properties").toPath(), "Form=Memo\nSubject=Another memo\n".getBytes());
        Files.write(new File(notes, "904.properties").toPath(), "Form=Note\nSubject=Read first\n".getBytes());
        Files.write(new File(notes, "908.properties").toPath(), ("$UNID=" + FILES + "\nForm=Memo\nSubject=Two files\n$Type.Body=richtext\nBody=\\u001Ea.txt\\u001Eb.txt\n").getBytes());
        for (String name : new String[] { "a.txt", "b.txt" }) {
            Files.write(Files.createDirectories(new File(notes, "908/Body").toPath()).resolve(name), name.getBytes());
        }
        System.setProperty("lotus.domino.data", new File(dir, "data").getPath());
        server = new Server(new java.net.InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/xsp"); // the runtime names its resources under /xsp, as in the web container
        // the page client's render kit (its library's faces-config), taken by the pages its browser asks for with the render-kit cookie
        Files.copy(FacesServletTest.class.getResourceAsStream("/META-INF/rcp-faces-config.xml"), Files.createDirectories(new File(dir, "META-INF").toPath()).resolve("faces-config.xml"));
        File web = new File(dir, "web/WEB-INF");
        web.mkdirs();
        context.setResourceBase(web.getParent());
        webDir = web.getParentFile();
        context.setClassLoader(pages);
        context.addEventListener(new ConfigureCoreListener());
        servlet = new FacesServletEx();
        context.addServlet(new ServletHolder(servlet), "*.xsp");
        context.addServlet(new ServletHolder(new FacesGlobalResourceServlet()), "/.ibmxspres/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + server.getConnectors()[0].getLocalPort() + "/xsp";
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
    /** The application's theme gives the form its style class. */
    @Test
    public void themeStylesTheForm() throws Exception {
        String html = read((HttpURLConnection) new URL(base + "/hello.xsp").openConnection());
        assertTrue(html, html.matches("(?s).*<form id=\"_id1:f\"[^>]* class=\"xspForm\".*"));
    }

    /** The request's context names the application's theme. */
    @Test
    public void contextNamesTheTheme() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:text id=\"t\" value=\"#{javascript:facesContext.getStyleKitId()}\"/></xp:view>", "/theme.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/theme.xsp").openConnection());
        assertTrue(html, html.contains(">webstandard</span>"));
    }

    /** Gets the page, then posts the form back in the same session with the given fields. */
    private static String postBack(String fields) throws Exception {
        return postBack("", fields);
    }

    private static String postBack(String query, String fields) throws Exception {
        return postBack("/hello.xsp", query, fields);
    }

    private static String postBack(String page, String query, String fields) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(base + page + query).openConnection();
        String html = read(get);
        return post(get.getHeaderField("Set-Cookie").split(";")[0], html, page + query, fields);
    }

    /** Posts the form of a page (html, got in the session of the cookie) back to its address with the fields. */
    private static String post(String cookie, String html, String address, String fields) throws Exception {
        String viewId = html.replaceAll("(?s).*name=\"\\$\\$viewid\" id=\"[^\"]*\" value=\"([^\"]*)\".*", "$1");
        HttpURLConnection post = (HttpURLConnection) new URL(base + address).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Cookie", cookie);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("_id1%3Af=_id1%3Af&%24%24viewid=" + java.net.URLEncoder.encode(viewId, "UTF-8") + "&" + fields).getBytes());
        }
        return read(follow(post, cookie));
    }

    /** The page a redirect names, got in the same session; else the connection itself. */
    private static HttpURLConnection follow(HttpURLConnection c, String cookie) throws Exception {
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() != 302) {
            return c;
        }
        HttpURLConnection get = (HttpURLConnection) new URL(new URL(base), c.getHeaderField("Location")).openConnection();
        get.setRequestProperty("Cookie", cookie);
        return get;
    }

    /** The view is kept on the server under its view id: a post back restores it and applies the value. */
    @Test
    public void postBackRestoresTheViewWithTheSubmittedValue() throws Exception {
        String html = postBack("_id1%3Af%3Aname=xyz&_id1%3Af%3Aage=42&_id1%3Af%3Acolor=b");
        assertTrue(html, html.contains("value=\"xyz\""));
        assertTrue(html, html.contains("value=\"42\""));
        // the combo box's value is one of its items
        assertTrue(html, html.contains("<option value=\"b\" selected"));
    }

    /** A value the converter refuses is kept as typed and its message is shown. */
    @Test
    public void conversionErrorIsShownInTheMessages() throws Exception {
        String html = postBack("_id1%3Af%3Aname=xyz&_id1%3Af%3Aage=abc");
        assertTrue(html, html.contains("value=\"abc\""));
        assertTrue(html, html.contains("<ul id=\"_id1:f:msgs\"><li>") && html.contains("not a valid integer"));
    }

    /** A custom control's property reaches its compositeData in each use; its callback shows the page's facet, whose button runs its script. */
    @Test
    public void customControlShowsItsPropertyAndThePagesFacet() throws Exception {
        String html = postBack("/usecc.xsp", "", "_id1%3Af%3Asecond%3Aname=Bob&%24%24xspsubmitid=_id1%3Af%3Asecond%3Ago");
        assertTrue(html, html.contains("<span>Heading First</span>") && html.contains("<span>Heading Second</span>"));
        // the page's value binding took the posted name, and the button's script ran
        assertTrue(html, html.contains("<div id=\"_id1:f:second:cb\">\n<div>From the page<input type=\"text\" value=\"Bob\""));
        assertTrue(html, html.contains("<span id=\"_id1:f:second:ran\">Ran for Bob</span>"));
    }

    /** A page or custom control included with dojo form off leaves the host's dojo form on, as the other dojo flags do. */
    @Test
    public void includedPageKeepsTheHostsDojoForm() throws Exception {
        File dir = webDir.getParentFile();
        Files.write(new File(dir, "cc2.xsp-config").toPath(), new String(Files.readAllBytes(new File(dir, "cc1.xsp-config").toPath())).replace("cc1", "cc2").getBytes());
        String off = "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\" dojoForm=\"false\"><xp:text value=\"Off\"/></xp:view>";
        compile(off, "/nodojo.xsp", dir);
        compile(off, "/cc2.xsp", dir, "cc2.xsp-config");
        String host = "<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\" xmlns:xc=\"http://www.ibm.com/xsp/custom\" dojoForm=\"true\">";
        String flag = "<xp:text id=\"df\" value=\"#{javascript:'Dojo form ' + facesContext.getViewRoot().isDojoForm()}\"/></xp:view>";
        compile(host + "<xp:include id=\"inc\" pageName=\"/nodojo.xsp\"/>" + flag, "/dojoinc.xsp", dir);
        compile(host + "<xc:cc2/>" + flag, "/dojocc.xsp", dir, "cc2.xsp-config");
        for (String page : new String[] { "/dojoinc.xsp", "/dojocc.xsp" }) {
            String html = read((HttpURLConnection) new URL(base + page).openConnection());
            assertTrue(html, html.contains("Off") && html.contains(">Dojo form true</span>"));
        }
    }

    /** A repeat row's data is read without moving the row that the repeat's shared model is on. */
    @Test
    public void repeatRowDataKeepsTheModelsRow() {
        final javax.faces.model.DataModel model = new javax.faces.model.ListDataModel(java.util.Arrays.asList("a", "b", "c"));
        com.ibm.xsp.component.UIRepeat repeat = new com.ibm.xsp.component.UIRepeat() {
            public javax.faces.model.DataModel getDataModel() {
                return model;
            }
        };
        com.ibm.xsp.component.UIRepeatContainer row = new com.ibm.xsp.component.UIRepeatContainer(null, 2, "r") {};
        row.setParent(repeat);
        model.setRowIndex(1);
        assertEquals("c", row.getRowData());
        assertEquals("b", model.getRowData());
    }

    /** Submitting the form for the event handler runs its simple action, which sets a scope variable. */
    @Test
    public void eventHandlerRunsItsSimpleAction() throws Exception {
        String html = postBack("_id1%3Af%3Aname=xyz&%24%24xspsubmitid=_id1%3Af%3Ago");
        assertTrue(html, html.contains("<span id=\"_id1:f:greet\">Done</span>"));
    }

    /** The session of the last {@link #postFile}. */
    private static String fileSession;

    /** Posts a multipart body with the view's fields (and more, name and value) and one file of the given size for the upload control. */
    private static HttpURLConnection postFile(int size, String control, String... more) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/hello.xsp").openConnection();
        String html = read(get);
        String viewId = html.replaceAll("(?s).*name=\"\\$\\$viewid\" id=\"[^\"]*\" value=\"([^\"]*)\".*", "$1");
        StringBuilder body = new StringBuilder();
        java.util.List<String> fields = new java.util.ArrayList<String>(java.util.Arrays.asList("_id1:f", "_id1:f", "$$viewid", viewId, "_id1:f:name", "xyz"));
        fields.addAll(java.util.Arrays.asList(more));
        for (int i = 0; i < fields.size(); i += 2) {
            body.append("--XSPB\r\nContent-Disposition: form-data; name=\"").append(fields.get(i)).append("\"\r\n\r\n").append(fields.get(i + 1)).append("\r\n");
        }
        body.append("--XSPB\r\nContent-Disposition: form-data; name=\"_id1:f:" + control + "\"; filename=\"C:\\docs\\notes.txt\"\r\n")
                .append("Content-Type: text/plain\r\n\r\n").append("x".repeat(size)).append("\r\n--XSPB--\r\n");
        HttpURLConnection post = (HttpURLConnection) new URL(base + "/hello.xsp").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        fileSession = get.getHeaderField("Set-Cookie").split(";")[0];
        post.setRequestProperty("Cookie", fileSession);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=XSPB");
        try (OutputStream out = post.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return post;
    }

    /** A multipart post is parsed: its fields are applied and the file is bound by its client file name. */
    @Test
    public void uploadedFileIsBoundToTheModel() throws Exception {
        String html = read(postFile(100, "file"));
        assertTrue(html, html.contains("value=\"xyz\""));
        assertTrue(html, html.contains("<span id=\"_id1:f:up\">notes.txt</span>"));
    }

    /** A request larger than the upload limit (xsp.upload.maximumsize, 2 KB here) is refused. */
    @Test
    public void uploadOverTheLimitIsRefused() throws Exception {
        assertEquals(500, postFile(4000, "file").getResponseCode());
    }

    /**
     * A file uploaded to a document's item is attached in it when the document is saved, and the file download control lists it;
     * the rich text untouched or emptied holds no text. A text typed in the rich text and a file uploaded, saved once, are both kept.
     */
    @Test
    public void uploadedFileIsAttachedToTheSavedDocument() throws Exception {
        String html = read(postFile(100, "att", "$$xspsubmitid", "_id1:f:store", "_id1:f:subject", "With a file"));
        assertTrue(html, html.matches("(?s).*<table id=\"_id1:f:dl\".*>1 KB<.*>notes.txt<.*"));
        lotus.domino.RichTextItem body = (lotus.domino.RichTextItem) noteWith("Subject", "With a file").getFirstItem("Body");
        assertEquals(100, ((lotus.domino.EmbeddedObject) body.getEmbeddedObjects().get(0)).getFileSize());
        assertEquals("", noteWith("Subject", "With a file").getItemValueString("Body"));
        read(postFile(100, "att", "$$xspsubmitid", "_id1:f:store", "_id1:f:subject", "Text and file", "_id1:f:rt_h", "Both text"));
        lotus.domino.Document both = noteWith("Subject", "Text and file");
        assertEquals("Both text", both.getItemValueString("Body"));
        assertEquals(1, ((lotus.domino.RichTextItem) both.getFirstItem("Body")).getEmbeddedObjects().size());
        read(postFile(100, "att", "$$xspsubmitid", "_id1:f:store", "_id1:f:subject", "Emptied", "_id1:f:rt_h", "")); // a text emptied stays empty
        assertEquals("", noteWith("Subject", "Emptied").getItemValueString("Body"));
    }

    /** The file download's delete icon and the delete-attachments action remove the files they name, the save writes it. */
    @Test
    public void deletedFilesAreRemovedBySave() throws Exception {
        String query = "?documentId=" + FILES + "&action=editDocument";
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/hello.xsp" + query).openConnection();
        String html = read(get), cookie = get.getHeaderField("Set-Cookie").split(";")[0];
        html = post(cookie, html, "/hello.xsp" + query, "%24%24xspsubmitid=_id1%3Af%3Adl%3A0%3Aj_id2%3A_id5"); // the delete icon of a.txt
        assertTrue(html, !html.contains(">a.txt<") && html.contains(">b.txt<"));
        html = post(cookie, html, "/hello.xsp" + query, "%24%24xspsubmitid=_id1%3Af%3Astore");
        assertTrue(html, !html.contains(">a.txt<") && html.contains(">b.txt<"));
        assertEquals(java.util.Arrays.asList("b.txt 5"), names(noteWith("Subject", "Two files")));
        html = post(cookie, html, "/hello.xsp" + query, "%24%24xspsubmitid=_id1%3Af%3Adrop"); // deleteAttachments names b.txt
        post(cookie, html, "/hello.xsp" + query, "%24%24xspsubmitid=_id1%3Af%3Astore");
        assertEquals(java.util.Arrays.asList(), names(noteWith("Subject", "Two files")));
    }

    /** The names and sizes of the files attached in the document's Body. */
    private static java.util.List<String> names(lotus.domino.Document doc) throws Exception {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (Object o : ((lotus.domino.RichTextItem) doc.getFirstItem("Body")).getEmbeddedObjects()) {
            names.add(((lotus.domino.EmbeddedObject) o).getName() + " " + ((lotus.domino.EmbeddedObject) o).getFileSize());
        }
        return names;
    }

    /** A file made by the create-attachment action, and one uploaded before other submits, are attached by a later save. */
    @Test
    public void attachmentsAreKeptUntilALaterSave() throws Exception {
        String html = read(postFile(100, "att", "$$xspsubmitid", "_id1:f:count", "_id1:f:subject", "Carried"));
        String cookie = fileSession;
        html = post(cookie, html, "/hello.xsp", "%24%24xspsubmitid=_id1%3Af%3Acount");
        html = post(cookie, html, "/hello.xsp", "%24%24xspsubmitid=_id1%3Af%3Aattach");
        html = post(cookie, html, "/hello.xsp", "_id1%3Af%3Asubject=Carried&_id1%3Af%3Art_h=Carried+text&%24%24xspsubmitid=_id1%3Af%3Astore");
        assertTrue(html, html.matches("(?s).*>notes.txt<.*") && html.matches("(?s).*>made.txt<.*"));
        lotus.domino.Document doc = noteWith("Subject", "Carried");
        assertEquals("Carried text", doc.getItemValueString("Body"));
        assertEquals(java.util.Arrays.asList("notes.txt 100", "made.txt 4"), names(doc));
    }

    /** The global resource servlet serves /.ibmxspres/ files through its registered providers, with their expiry. */
    @Test
    public void dojoFileIsServedWithItsExpiry() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/.ibmxspres/dojoroot/dojo/xsptest.js").openConnection();
        assertEquals("dojo.provide(\"dojo.xsptest\");\n", read(c));
        assertTrue(c.getHeaderField("Expires") != null);
    }

    /** The uncompressed default library (its tag a bare "-u" in the URL) serves its files, as the default one does without. */
    @Test
    public void uncompressedDefaultLibraryIsServed() throws Exception {
        final com.ibm.xsp.context.DojoLibrary lib = com.ibm.xsp.context.DojoLibraryFactory.getDefaultLibrary();
        java.lang.reflect.Field libMgr = com.ibm.xsp.context.DojoLibraryFactory.class.getDeclaredField("libMgr");
        libMgr.setAccessible(true);
        Object mgr = libMgr.get(null);
        java.lang.reflect.Method register = mgr.getClass().getDeclaredMethod("register", com.ibm.xsp.context.DojoLibrary.class);
        register.setAccessible(true);
        register.invoke(mgr, new com.ibm.xsp.context.DojoLibrary() { // its uncompressed twin: the same files
            public boolean isUncompressed() { return true; }
            public boolean isDefaultLibrary() { return true; }
            public boolean isDefaultIbmLibrary() { return false; }
            public com.ibm.xsp.core.Version getVersion() { return lib.getVersion(); }
            public String getVersionTag() { return lib.getVersionTag() + "-u"; }
            public String getResourceUrl(String path, boolean debugMode) { return lib.getResourceUrl(path, debugMode); }
            public boolean exists(String path) { return lib.exists(path); }
            public InputStream getFileInputStream(String path) throws java.io.IOException { return lib.getFileInputStream(path); }
            public boolean hasIbmModules() { return false; }
            public boolean useIbmLayers() { return true; }
        });
        assertEquals("dojo.provide(\"dojo.xsptest\");\n", read((HttpURLConnection) new URL(base + "/.ibmxspres/dojoroot-u/dojo/xsptest.js").openConnection()));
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

    /** The page's document data source opens a back-end document by its id, shows an item and saves the value posted. */
    @Test
    public void documentDataSourceReadsAndSavesTheDocument() throws Exception {
        String query = "?documentId=" + UNID + "&action=editDocument";
        String html = read((HttpURLConnection) new URL(base + "/hello.xsp" + query).openConnection());
        assertTrue(html, html.contains("value=\"Old subject\" id=\"_id1:f:subject\""));
        html = postBack(query, "_id1%3Af%3Asubject=New+subject&%24%24xspsubmitid=_id1%3Af%3Astore");
        assertTrue(html, html.contains("value=\"New subject\" id=\"_id1:f:subject\""));
        assertEquals("New subject", lotus.domino.NotesFactory.createSession().getDatabase("", "app.nsf").getDocumentByUNID(UNID).getItemValueString("Subject"));
    }

    /** A date and a number saved in a document come back as a date and a number, shown as typed, and save again. */
    @Test
    public void savedDateAndNumberKeepTheirType() throws Exception {
        String query = "?documentId=" + UNID + "&action=editDocument";
        String fields = "_id1%3Af%3Adue=2026-03-15&_id1%3Af%3An=5&%24%24xspsubmitid=_id1%3Af%3Astore";
        postBack(query, fields);
        String html = postBack(query, fields);
        assertTrue(html, html.contains("value=\"2026-03-15\" id=\"_id1:f:due\"") && html.contains("value=\"5\" id=\"_id1:f:n\"") && html.contains("<ul id=\"_id1:f:msgs\"></ul>"));
    }

    /** A document opened by a wrong id is logged in plain text, with the back end's reason. */
    @Test
    public void wrongDocumentIdIsLoggedAsText() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.util.logging.StreamHandler h = new java.util.logging.StreamHandler(out, new java.util.logging.SimpleFormatter());
        java.util.logging.Logger.getLogger("com.ibm.xsp.core").addHandler(h);
        try {
            ((HttpURLConnection) new URL(base + "/hello.xsp?documentId=NOSUCHID").openConnection()).getResponseCode();
        } finally {
            java.util.logging.Logger.getLogger("com.ibm.xsp.core").removeHandler(h);
        }
        h.flush();
        assertTrue(out.toString(), out.toString().contains("Unable to push data because: lotus.domino.NotesException: Invalid universal id NOSUCHID"));
    }

    /** A page rendered in-process, without a servlet container, through the local request, response and session. */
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
    /** A reset of the local response drops the text its writer still holds, so only what is written after it is sent. */
    @Test
    public void localResponseResetDropsTheWrittenText() throws Exception {
        com.ibm.xsp.servlet.local.LocalHttpServletResponse response = new com.ibm.xsp.servlet.local.LocalHttpServletResponse(null, null);
        response.getWriter().print("half a page");
        response.reset();
        response.getWriter().print("error page");
        assertEquals("error page", new String(response.getContent(), "UTF-8"));
    }
    /** Each core control of the runtime's definitions renders, with the theme's style sheet in the head. */
    @Test
    public void coreControlsRender() throws Exception {
        String html = read((HttpURLConnection) new URL(base + "/jobs.xsp").openConnection());
        for (String part : new String[] { "<p class=\"raw\">Markup<b>of the page</b></p>", "Label text", "<textarea", "Check me", "Pick me", "Press", "A link", "in span", "<br", "cell", ">L1<", "value=\"x\"",
                "value=\"1\"> R1", "value=\"hidden\"", "Section head", "border=\"1\"", "(a)", "(b)", "Second tab", "first contents", "/x.png", "v:Label text", "refreshed v",
                "href=\"/xsp/.ibmxspres/global/theme/webstandard/xsp.css\"" }) {
            assertTrue(part + " in " + html, html.contains(part));
        }
        assertTrue(read((HttpURLConnection) new URL(base + "/.ibmxspres/global/theme/webstandard/xsp.css").openConnection()).contains(".xspForm"));
    }

    /** A link's text, its escape not set, is written as text. */
    @Test
    public void linkTextIsEscaped() throws Exception {
        String html = read((HttpURLConnection) new URL(base + "/jobs.xsp").openConnection());
        assertTrue(html, html.contains(">Tom &amp; Jerry</a>"));
    }

    /** Posts the jobs page back, its required field filled unless the fields give it. */
    private static String postJobs(String query, String fields) throws Exception {
        return postBack("/jobs.xsp", query, "_id1%3Af%3Areq=x&" + fields);
    }

    /** An action group runs its script and its setValue. */
    @Test
    public void actionGroupRunsItsScriptAndSetValue() throws Exception {
        String html = postJobs("", "%24%24xspsubmitid=_id1%3Af%3Arun");
        assertTrue(html, html.contains("script ran group ran"));
    }

    /** The pager's Last on a table with no rows shows the table's first page. */
    @Test
    public void lastPageOfAnEmptyTableIsShown() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:form id=\"f\"><xp:dataTable id=\"dt\" rows=\"10\" value=\"#{javascript:[]}\" var=\"r\">"
                + "<xp:column id=\"c\"><xp:text value=\"#{r}\"/></xp:column></xp:dataTable><xp:pager id=\"pg\" for=\"dt\" layout=\"Previous Next Last\"/></xp:form></xp:view>",
                "/empty.xsp", webDir.getParentFile());
        String html = postBack("/empty.xsp", "", "%24%24xspsubmitid=_id1%3Af%3Apg__Last");
        assertTrue(html, html.contains("id=\"_id1:f:dt\""));
    }

    /** A tab chosen in a tabbed panel shows its contents. */
    @Test
    public void tabbedPanelShowsTheChosenTab() throws Exception {
        String html = postJobs("", "_id1%3Af%3Atabs=t2");
        assertTrue(html, html.contains("second contents") && !html.contains("first contents"));
    }

    /**
     * A required field left empty is refused with its validator's message (a list box's too, until chosen);
     * one a custom validator refuses too, the action not run, and one that it answers true passes.
     */
    @Test
    public void requiredFieldIsValidated() throws Exception {
        String html = postBack("/jobs.xsp", "", "_id1%3Af%3Areq=");
        assertTrue(html, html.contains("<ul id=\"_id1:f:msgs\"><li>\tNeeded "));
        html = postJobs("", "_id1%3Af%3Acv=bad&%24%24xspsubmitid=_id1%3Af%3Arun");
        assertTrue(html, html.contains("<li>\tNo bad subjects ") && !html.contains("script ran"));
        html = postJobs("", "_id1%3Af%3Abv=yes&%24%24xspsubmitid=_id1%3Af%3Arun");
        assertTrue(html, html.contains("script ran") && !html.contains("Not no"));
        assertTrue(postJobs("", "_id1%3Af%3Abv=no").contains("<li>\tNot no "));
        // a date-only value on the day of a minimum taken from the current time is in range
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:form id=\"f\"><xp:inputText id=\"d\" value=\"#{sessionScope.d}\"><xp:this.converter><xp:convertDateTime type=\"date\"/></xp:this.converter>"
                + "<xp:dateTimeHelper/><xp:this.validators><xp:validateDateTimeRange minimum=\"#{javascript:new java.util.Date()}\" message=\"Too early\"/></xp:this.validators></xp:inputText>"
                + "<xp:messages id=\"msgs\"/></xp:form></xp:view>", "/range.xsp", webDir.getParentFile());
        html = postBack("/range.xsp", "", "_id1%3Af%3Ad=" + java.time.LocalDate.now());
        assertTrue(html, html.contains("value=\"" + java.time.LocalDate.now() + "\"") && !html.contains("<li>"));
        assertTrue(postBack("/range.xsp", "", "_id1%3Af%3Ad=" + java.time.LocalDate.now().minusDays(1)).contains("<li>\tToo early "));
        assertTrue(postBack("/pick.xsp", "", "").contains("<li>\tPick one "));
        html = postBack("/pick.xsp", "", "_id1%3Af%3Alb=1");
        assertTrue(html, html.contains("selected=\"selected\">L1<") && !html.contains("<li>"));
    }

    /** HTML typed into an input with the active-content filter loses its scripts. */
    @Test
    public void inputHtmlIsFiltered() throws Exception {
        String html = postJobs("", "_id1%3Af%3Ahtml=" + java.net.URLEncoder.encode("<b>bold</b><script>bad()</script>", "UTF-8"));
        assertTrue(html, html.contains("bold</b") && !html.contains("bad()"));
    }

    /** A partial refresh renders only the panel. */
    @Test
    public void partialRefreshRendersThePanel() throws Exception {
        String html = postJobs("", "%24%24ajaxid=_id1%3Af%3Apnl");
        assertTrue(html, html.contains("refreshed v") && !html.contains("Label text"));
    }

    /**
     * Changing a read document's mode to edit makes its fields editable (read, a group's options are disabled;
     * a list box and a combo box too, a choice posted there is not kept, a text area's lines show as lines).
     */
    @Test
    public void documentModeChangesToEdit() throws Exception {
        String query = "?documentId=" + UNID + "&action=openDocument";
        String html = read((HttpURLConnection) new URL(base + "/jobs.xsp" + query).openConnection());
        assertTrue(html, html.matches("(?s).*<span id=\"_id1:f:subj\">(Old|New) subject</span>.*"));
        assertTrue(html, html.matches("(?s).*<input[^>]* name=\"_id1:f:cbg\"[^>]* disabled=.*<input[^>]* name=\"_id1:f:rg\"[^>]* disabled=.*"));
        assertTrue(html, html.contains("<select id=\"_id1:f:lb\" disabled=") && html.contains("<select id=\"_id1:f:cmb\" disabled=") && html.contains(">Line one<br />Line two</span>"));
        html = postJobs(query, "_id1%3Af%3Alb=1&_id1%3Af%3Acmb=s&%24%24xspsubmitid=_id1%3Af%3Aedit");
        assertTrue(html, !html.contains("disabled") && html.contains("checked name=\"_id1:f:rg\"") && !html.contains("selected=\"selected\""));
        assertTrue(html, html.contains("name=\"_id1:f:cmb\" size=\"1\" style=\"width:9em\">\t<option value=\"s\">"));
        assertTrue(html, html.contains("name=\"_id1:f:subj\" />"));
    }

    /** A minified aggregate of the Dojo library's modules, and one of the default theme's style sheet. */
    @Test
    public void minifiedAggregateIsServed() throws Exception {
        String js = read((HttpURLConnection) new URL(base + "/.ibmxspres/.mini/dojo/-dojo.xsptest.js").openConnection());
        assertTrue(js, js.contains("dojo.provide(\"dojo.xsptest\")"));
        String css = read((HttpURLConnection) new URL(base + "/.ibmxspres/.mini/css/-global$theme$webstandard$xsp.css.css").openConnection());
        assertTrue(css, css.contains(".xspForm{margin:0;}") || css.contains(".xspForm"));
        assertEquals(404, ((HttpURLConnection) new URL(base + "/.ibmxspres/dojoroot/dojo/none.js").openConnection()).getResponseCode());
    }
    /**
     * A page application kept in a database runs in the program's web container (the stand-in the page client
     * starts): its request's context resolves "database", and a document data source without a database name opens
     * the application's own. A database not there answers 404, and is served once made (its folder put in the data folder).
     * Its image held in the database (a file design note) is served at the URL the page writes; its classes are not.
     */
    @Test
    public void databasePageResolvesItsDatabase() throws Exception {
        File work = Files.createTempDirectory("xsp-nsf").toFile();
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"doc\"/></xp:this.data>"
                + "<xp:text id=\"title\" value=\"#{javascript:'Database ' + database.getTitle()}\"/><xp:text id=\"subj\" value=\"#{doc.Subject}\"/>"
                + "<xp:image id=\"img\" url=\"/logo.gif\"/></xp:view>", "/db.xsp", work);
        File notes = new File(work, "notes.nsf/notes");
        notes.mkdirs();
        Files.write(new File(notes.getParentFile(), "database.properties").toPath(), "title=Team notes\n".getBytes());
        Files.write(new File(notes, "8F8.properties").toPath(), ("$UNID=" + UNID + "\nForm=Memo\nSubject=Kept in the database\n").getBytes());
        byte[] gif = "GIF89a\1\0\1\0".getBytes("ISO-8859-1");
        Files.write(new File(notes, "8FC.properties").toPath(), ("$NoteClass=file\n$TITLE=logo.gif\n$FileData=" + java.util.Base64.getEncoder().encodeToString(gif)).getBytes());
        addPages(work, notes);
        com.ibm.pvc.internal.webcontainer.WebContainerActivator container = new com.ibm.pvc.internal.webcontainer.WebContainerActivator();
        int port = startContainer(container, work);
        try {
            URL page = new URL("http://127.0.0.1:" + port + "/xsp/apps/notes.nsf/db.xsp?documentId=" + UNID);
            assertEquals(404, ((HttpURLConnection) page.openConnection()).getResponseCode());
            File apps = new File(System.getProperty("lotus.domino.data"), "apps");
            apps.mkdirs();
            Files.move(notes.getParentFile().toPath(), new File(apps, "notes.nsf").toPath());
            String html = read((HttpURLConnection) page.openConnection());
            assertTrue(html, html.contains("Database Team notes"));
            assertTrue(html, html.contains("Kept in the database"));
            assertTrue(html, html.matches("(?s).* src=\"/xsp/apps/notes.nsf/xsp/logo.gif(;jsessionid=\\w+)?\".*"));
            HttpURLConnection image = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/xsp/apps/notes.nsf/xsp/logo.gif").openConnection();
            assertEquals("image/gif", image.getContentType());
            assertTrue(java.util.Arrays.equals(gif, image.getInputStream().readAllBytes()));
            String cls = new File(work, "xsp").list()[0];
            assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/xsp/apps/notes.nsf/xsp/WEB-INF/classes/xsp/" + cls).openConnection()).getResponseCode());
        } finally {
            container.stop(null);
            System.clearProperty("http.port");
        }
    }

    /** The compiled pages in the folder's "xsp" as file design notes of the database ("WEB-INF/classes/xsp/...class"). */
    private static void addPages(File work, File notes) throws Exception {
        int noteId = 0x30;
        for (File f : new File(work, "xsp").listFiles((d, n) -> n.endsWith(".class"))) {
            java.util.Properties design = new java.util.Properties();
            design.setProperty("$NoteClass", "file");
            design.setProperty("$TITLE", "WEB-INF/classes/xsp/" + f.getName());
            design.setProperty("$FileData", java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath())));
            try (OutputStream os = new java.io.FileOutputStream(new File(notes, Integer.toHexString(noteId += 4).toUpperCase() + ".properties"))) {
                design.store(os, null);
            }
        }
    }

    /** The program's web container (the stand-in the page client starts) on a free port, its bundle's data folder the one given. */
    private static int startContainer(com.ibm.pvc.internal.webcontainer.WebContainerActivator container, File work) throws Exception {
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("http.port", String.valueOf(port));
        container.start((org.osgi.framework.BundleContext) java.lang.reflect.Proxy.newProxyInstance(FacesServletTest.class.getClassLoader(),
                new Class<?>[] { org.osgi.framework.BundleContext.class }, (proxy, m, a) -> "getDataFile".equals(m.getName()) ? work
                        : "createFilter".equals(m.getName()) ? org.osgi.framework.FrameworkUtil.createFilter((String) a[0]) : null));
        return port;
    }

    /** In the program's web container a page that the database's application does not hold answers 404. */
    @Test
    public void missingPageIsNotFound() throws Exception {
        com.ibm.pvc.internal.webcontainer.WebContainerActivator container = new com.ibm.pvc.internal.webcontainer.WebContainerActivator();
        int port = startContainer(container, Files.createTempDirectory("xsp-none").toFile());
        try {
            assertEquals(404, ((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/xsp/app.nsf/nosuchpage.xsp").openConnection()).getResponseCode());
        } finally {
            container.stop(null);
            System.clearProperty("http.port");
        }
    }

    /**
     * A data-table column's header facet and an included page are translated and rendered, a date
     * picker renders its input and refuses a wrong date with its converter's message; a text's HTML filter; the section's theme images are served.
     */
    @Test
    public void facetIncludeDatePickerFilteredTextAndSectionImage() throws Exception {
        String html = read((HttpURLConnection) new URL(base + "/jobs.xsp").openConnection());
        assertTrue(html, html.contains("Column head") && html.contains("Included part"));
        assertTrue(html, html.matches("(?s).*<input[^>]* id=\"_id1:f:when\".*") && html.contains("dojoType=\"ibm.xsp.widget.layout.DateTextBox\""));
        assertTrue(html, html.contains("<span id=\"_id1:f:ft\">only text</span>"));
        assertTrue(html, html.contains("/.ibmxspres/global/theme/common/images/section_expanded.gif"));
        HttpURLConnection image = (HttpURLConnection) new URL(base + "/.ibmxspres/global/theme/common/images/section_expanded.gif").openConnection();
        assertEquals(200, image.getResponseCode());
        assertEquals("image/gif", image.getContentType());
        // the date picker's ISO value is converted to a date and shown again
        html = postJobs("", "_id1%3Af%3Awhen=2026-12-24");
        assertTrue(html, html.contains("<input type=\"text\" value=\"2026-12-24\" id=\"_id1:f:when\""));
        // A wrong date is refused with the converter's message
        html = postJobs("", "_id1%3Af%3Awhen=no+date");
        assertTrue(html, html.contains("This field is not a valid date."));
    }

    /** A script given as an event handler's action runs and keeps a value in the page's viewScope. */
    @Test
    public void actionScriptSetsViewScope() throws Exception {
        String html = postJobs("", "%24%24xspsubmitid=_id1%3Af%3Aact");
        assertTrue(html, html.contains("<span id=\"_id1:f:acted\">script action</span>"));
    }

    /** The store's note whose item has the value, or null. */
    private static lotus.domino.Document noteWith(String item, String value) throws Exception {
        for (File f : new File(System.getProperty("lotus.domino.data"), "app.nsf/notes").listFiles()) {
            lotus.domino.Document d = lotus.domino.NotesFactory.createSession().getDatabase("", "app.nsf").getDocumentByID(f.getName().replace(".properties", ""));
            if (value.equals(d.getItemValueString(item))) {
                return d;
            }
        }
        return null;
    }

    /** A new document is saved and shown again; a document read, switched to edit and saved is written. */
    @Test
    public void newAndSwitchedDocumentsAreSaved() throws Exception {
        String html = postJobs("", "_id1%3Af%3Asubj=Brand+new&%24%24xspsubmitid=_id1%3Af%3Akeep");
        assertTrue(html, html.contains("value=\"Brand new\" id=\"_id1:f:subj\""));
        assertTrue(noteWith("Subject", "Brand new") != null);

        String query = "?documentId=904&action=openDocument";
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/jobs.xsp" + query).openConnection();
        html = read(get);
        String cookie = get.getHeaderField("Set-Cookie").split(";")[0];
        html = post(cookie, html, "/jobs.xsp" + query, "_id1%3Af%3Areq=x&%24%24xspsubmitid=_id1%3Af%3Aedit");
        html = post(cookie, html, "/jobs.xsp" + query, "_id1%3Af%3Areq=x&_id1%3Af%3Asubj=Edited&%24%24xspsubmitid=_id1%3Af%3Akeep");
        assertTrue(html, html.contains("<span id=\"_id1:f:subj\">Edited</span>"));
        assertEquals("Edited", lotus.domino.NotesFactory.createSession().getDatabase("", "app.nsf").getDocumentByUNID("904").getItemValueString("Subject"));
    }

    /** Two new documents made at once get their own note ids: the one saved last overwrites none. */
    @Test
    public void newDocumentsMadeAtOnceAreBothSaved() throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/jobs.xsp").openConnection();
        String html = read(get);
        postJobs("", "_id1%3Af%3Asubj=Made+second&%24%24xspsubmitid=_id1%3Af%3Akeep");
        post(get.getHeaderField("Set-Cookie").split(";")[0], html, "/jobs.xsp", "_id1%3Af%3Areq=x&_id1%3Af%3Asubj=Made+first&%24%24xspsubmitid=_id1%3Af%3Akeep");
        assertTrue(noteWith("Subject", "Made second") != null && noteWith("Subject", "Made first") != null);
    }

    /** createResponse opens a new document of the page as a response to the document, which its save stores. */
    @Test
    public void createResponseStoresAResponse() throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/jobs.xsp?documentId=" + UNID).openConnection();
        String html = read(get);
        String cookie = get.getHeaderField("Set-Cookie").split(";")[0];
        html = post(cookie, html, "/jobs.xsp?documentId=" + UNID, "_id1%3Af%3Areq=x&%24%24xspsubmitid=_id1%3Af%3Aresp");
        assertTrue(html, html.contains("<input type=\"text\" id=\"_id1:f:subj\" name=\"_id1:f:subj\" />"));
        html = post(cookie, html, "/jobs.xsp", "_id1%3Af%3Areq=x&_id1%3Af%3Asubj=Reply&%24%24xspsubmitid=_id1%3Af%3Akeep");
        assertTrue(html, html.contains("value=\"Reply\" id=\"_id1:f:subj\""));
        assertEquals(UNID, noteWith("Subject", "Reply").getItemValueString("$REF"));
    }

    /** A document data source without a var is the page's currentDocument, which a simple action without a var switches to edit. */
    @Test
    public void simpleActionWorksOnTheCurrentDocument() throws Exception {
        String query = "?documentId=" + UNID + "&action=openDocument";
        String html = read((HttpURLConnection) new URL(base + "/current.xsp" + query).openConnection());
        assertTrue(html, html.matches("(?s).*<span id=\"_id1:f:subj\">(Old|New) subject</span>.*"));
        html = postBack("/current.xsp", query, "%24%24xspsubmitid=_id1%3Af%3Aedit");
        assertTrue(html, html.contains("name=\"_id1:f:subj\" />"));
    }

    /** A view column's header, as the designer writes it, heads the column. */
    @Test
    public void viewColumnHeaderIsRendered() throws Exception {
        String html = read((HttpURLConnection) new URL(base + "/hello.xsp").openConnection());
        assertTrue(html, html.matches("(?s).*<th[^>]*>.*<span id=\"_id1:f:memos:c1:__internal_header_title_id\">Subject</span>.*</th>.*"));
    }

    /** A document saved by the page's form is listed at once by the view panel beside it. */
    @Test
    public void viewPanelListsTheDocumentJustSaved() throws Exception {
        String html = postBack("_id1%3Af%3Asubject=Written+by+the+form&%24%24xspsubmitid=_id1%3Af%3Astore");
        assertTrue(html, html.matches("(?s).*<span id=\"_id1:f:memos:\\d+:c1:_internalViewText\">Written by the form</span>.*"));
    }

    /** The view panel as the designer writes it (its view data source, a pager facet, a header in each column) lists the view's documents. */
    @Test
    public void designedViewPanelListsTheView() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:viewPanel id=\"vp\"><xp:this.data><xp:dominoView viewName=\"Memos\" var=\"Memos\" databaseName=\"app.nsf\"/>"
                + "</xp:this.data><xp:this.facets><xp:viewPager panelPosition=\"right\" xp:key=\"headerPager\"/></xp:this.facets><xp:viewColumn columnName=\"Subject\">"
                + "<xp:viewColumnHeader value=\"Subject\"/></xp:viewColumn></xp:viewPanel></xp:view>", "/designed.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/designed.xsp").openConnection());
        assertTrue(html, html.matches("(?s).*role=\"navigation\">.*>Next</span>.*<th[^>]*>.*>Subject</span>.*</th>.*>Another memo</span>.*>(Old|New) subject</span>.*"));
    }

    /** A text column lists the view's entries, each of its event handlers attached to the entry's text. */
    @Test
    public void textColumnWithAnEventHandlerListsTheView() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:viewPanel id=\"vp\"><xp:this.data><xp:dominoView viewName=\"Memos\" var=\"Memos\" databaseName=\"app.nsf\"/>"
                + "</xp:this.data><xp:viewColumn columnName=\"Subject\"><xp:eventHandler event=\"onclick\" submit=\"false\"><xp:this.script><![CDATA[alert('one')]]></xp:this.script>"
                + "</xp:eventHandler><xp:eventHandler event=\"ondblclick\" submit=\"false\"><xp:this.script><![CDATA[alert('two')]]></xp:this.script></xp:eventHandler></xp:viewColumn></xp:viewPanel></xp:view>", "/handled.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/handled.xsp").openConnection());
        assertTrue(html, html.contains(">Another memo<") && html.contains("_internalViewText\", \"onclick\"") && html.contains("_internalViewText\", \"ondblclick\""));
    }

    /** A view whose readonly is bound to a variable not set yet is editable. */
    @Test
    public void viewReadonlyBoundToAnUnsetVariableIsEditable() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\" readonly=\"#{viewScope.locked}\"><xp:form id=\"f\"><xp:inputText id=\"in\" value=\"#{sessionScope.in}\"/>"
                + "</xp:form></xp:view>", "/unlocked.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/unlocked.xsp").openConnection());
        assertTrue(html, html.matches("(?s).*<input type=\"text\"[^>]* id=\"_id1:f:in\".*"));
    }

    /** A view panel's link column opens the row's document in the panel's page, in the mode the column asks. */
    @Test
    public void linkColumnOpensTheRowsDocument() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:viewPanel id=\"vp\" pageName=\"/hello.xsp\"><xp:this.data><xp:dominoView viewName=\"Memos\" "
                + "var=\"Memos\" databaseName=\"app.nsf\"/></xp:this.data><xp:viewColumn columnName=\"Subject\" displayAs=\"link\" openDocAsReadonly=\"true\"/></xp:viewPanel></xp:view>",
                "/links.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/links.xsp").openConnection());
        String href = html.replaceAll("(?s).*href=\"([^\"]*)\"[^>]*>(<[^>]*>)*Another memo<.*", "$1").replace("&amp;", "&");
        assertTrue(html, href.matches("/xsp/hello.xsp(;jsessionid=\\w+)?\\?id=900&action=openDocument"));
        html = read((HttpURLConnection) new URL(base.replace("/xsp", "") + href).openConnection());
        assertTrue(html, html.contains("<span id=\"_id1:f:subject\">Another memo</span>"));
    }

    /** A button's client script is attached on load by the runtime's client script, which the page names and the runtime serves. */
    @Test
    public void clientScriptIsServed() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:button id=\"b\" value=\"Hi\"><xp:eventHandler event=\"onclick\" submit=\"false\">"
                + "<xp:this.script><![CDATA[alert('Hello')]]></xp:this.script></xp:eventHandler></xp:button></xp:view>", "/client.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/client.xsp").openConnection());
        assertTrue(html, html.contains("XSP.attachEvent(\"_id1:_id2:j_id1\", \"_id1:_id2:b\", \"onclick\", _id1__id2_j_id1_clientSide_onclick"));
        String src = html.replaceAll("(?s).*<script type=\"text/javascript\" src=\"/xsp(/[^\"]*xspClient[^\"]*)\".*", "$1");
        String js = read((HttpURLConnection) new URL(base + src).openConnection());
        assertTrue(js, js.contains("addOnLoad: function(") && js.contains("attachEvent: function("));
    }

    /** #{id:} names a control's client id, in an event handler's client script and in a value. */
    @Test
    public void idBindingGivesTheClientId() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:inputText id=\"inputText1\"/><xp:text id=\"t\" value=\"#{id:inputText1}\"/><xp:button id=\"b\" value=\"Show\">"
                + "<xp:eventHandler event=\"onclick\" submit=\"false\"><xp:this.script><![CDATA[alert(document.getElementById(\"#{id:inputText1}\").value)]]>"
                + "</xp:this.script></xp:eventHandler></xp:button></xp:view>", "/ids.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/ids.xsp").openConnection());
        assertTrue(html, html.contains("alert(document.getElementById(\"_id1:_id2:inputText1\").value)") && html.contains("<span id=\"_id1:_id2:t\">_id1:_id2:inputText1</span>"));
    }

    /** The user's click on the button b, the messages that the browser's alert and confirm show (confirm answers answer) in shown. */
    private static final String CLICK = "var shown = []; alert = function(m) { shown.push(String(m)); }; confirm = function(m) { shown.push(String(m)); return answer; };"
            + " var click = document.createEvent('Events'); click.initEvent('click', true, true); document.getElementById('_id1:f:b').dispatchEvent(click);";
    /** The form's submit has not posted: the submitted handler's id is not filled. */
    private static final String NOT_POSTED = " || document.getElementsByName('$$xspsubmitid').item(0).value != ''";

    /** Opens the page in the page client's browser and runs each script there (one that throws fails); a number waits for that many pages. */
    private static void browse(String page, Object... steps) {
        Shell shell = new Shell(Display.getDefault());
        try {
            DOMBrowser browser = new DOMBrowser(shell, 0);
            java.util.List<Object> pages = new java.util.ArrayList<Object>();
            browser.addDocumentCompleteListener(e -> pages.add(e.getDocument()));
            browser.setUrl(base + page);
            for (Object step : steps) {
                while (pages.size() < (step instanceof Integer ? (Integer) step : 1)) {
                    if (!shell.getDisplay().readAndDispatch()) shell.getDisplay().sleep();
                }
                assertTrue(step.toString(), step instanceof Integer || browser.execute((String) step));
            }
        } finally {
            Display d = shell.getDisplay();
            shell.dispose();
            d.dispose(); // the platform tests of this run make their own display
        }
    }

    /**
     * In the page client's browser, the runtime's client script checks the fields of a button's save (an
     * empty required field, a wrong date: their message, no post), then posts the button's handler: the document is saved.
     */
    @Test
    public void buttonSaveIsCheckedAndPostedByTheClientScript() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"d\" databaseName=\"app.nsf\" formName=\"Memo\"/></xp:this.data>"
                + "<xp:form id=\"f\"><xp:inputText id=\"s\" value=\"#{d.Subject}\"><xp:this.validators><xp:validateRequired message=\"Subject needed\"/></xp:this.validators></xp:inputText>"
                + "<xp:inputText id=\"due\" value=\"#{d.Due}\"><xp:this.converter><xp:convertDateTime type=\"date\" pattern=\"yyyy-MM-dd\"/></xp:this.converter></xp:inputText>"
                + "<xp:button id=\"b\" value=\"Save\"><xp:eventHandler event=\"onclick\" submit=\"true\"><xp:this.action><xp:save/></xp:this.action></xp:eventHandler>"
                + "</xp:button></xp:form></xp:view>", "/button.xsp", webDir.getParentFile());
        browse("/button.xsp", CLICK + "if (shown != 'Subject needed') throw shown;",
                "document.getElementById('_id1:f:s').value = 'Saved by the button';"
                + "document.getElementById('_id1:f:due').value = '2026-02-30';" + CLICK + "if (shown.length != 1 || shown == 'Subject needed') throw shown;",
                "document.getElementById('_id1:f:due').value = '2026-02-28';" + CLICK + "if (shown.length) throw shown;", 2);
        assertTrue(noteWith("Subject", "Saved by the button") != null);
    }

    /**
     * A date field with a date/time helper shows the posted date in the ISO form that the helper's renderer
     * writes; the client check takes it, so the page posts again with no message; a wrong ISO date is refused.
     */
    @Test
    public void helperIsoDateIsTakenByTheClientCheck() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"d\" databaseName=\"app.nsf\" formName=\"Memo\"/></xp:this.data>"
                + "<xp:form id=\"f\"><xp:inputText id=\"s\" value=\"#{d.Subject}\"/><xp:inputText id=\"due\" value=\"#{d.Due}\"><xp:this.converter><xp:convertDateTime type=\"date\" pattern=\"M/d/yy\"/>"
                + "</xp:this.converter><xp:dateTimeHelper/></xp:inputText><xp:button id=\"b\" value=\"Save\"><xp:eventHandler event=\"onclick\" submit=\"true\">"
                + "<xp:this.action><xp:save/></xp:this.action></xp:eventHandler></xp:button></xp:form></xp:view>", "/helper.xsp", webDir.getParentFile());
        browse("/helper.xsp", "document.getElementById('_id1:f:s').value = 'Dated by the helper'; document.getElementById('_id1:f:due').value = '12/24/26';" + CLICK, 2,
                "var due = document.getElementById('_id1:f:due'); if (due.value != '2026-12-24') throw due.value; due.value = '2026-13-45';" + CLICK
                + "if (shown != 'This field is not a valid date.'" + NOT_POSTED + ") throw shown; due.value = '2026-12-24';" + CLICK + "if (shown.length) throw shown;", 3,
                "if (document.getElementById('_id1:f:due').value != '2026-12-24') throw 'not kept';");
        assertTrue(noteWith("Subject", "Dated by the helper") != null);
    }

    /** A time field's helper writes its visible range and increment as strings in the widget's constraints. */
    @Test
    public void timeHelperQuotesItsVisibleRange() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:form id=\"f\"><xp:inputText id=\"tm\" value=\"#{sessionScope.tm}\"><xp:this.converter>"
                + "<xp:convertDateTime type=\"time\"/></xp:this.converter><xp:dateTimeHelper timeVisibleRange=\"T02:00:00\" timeVisibleIncrement=\"T00:30:00\"/>"
                + "</xp:inputText></xp:form></xp:view>", "/time.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/time.xsp").openConnection());
        assertTrue(html, html.contains(",visibleRange:&quot;T02:00:00&quot;,visibleIncrement:&quot;T00:30:00&quot;,"));
    }

    /** A Confirm simple action asks before the handler's save: Cancel posts nothing, OK saves. */
    @Test
    public void confirmActionAsksBeforeTheSave() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"d\" databaseName=\"app.nsf\" formName=\"Memo\"/></xp:this.data>"
                + "<xp:form id=\"f\"><xp:inputText id=\"s\" value=\"#{d.Subject}\"/><xp:button id=\"b\" value=\"Save\"><xp:eventHandler event=\"onclick\" submit=\"true\">"
                + "<xp:this.action><xp:actionGroup><xp:confirm message=\"Save it?\"/><xp:save/></xp:actionGroup></xp:this.action></xp:eventHandler></xp:button></xp:form></xp:view>",
                "/confirm.xsp", webDir.getParentFile());
        browse("/confirm.xsp", "var answer = false; document.getElementById('_id1:f:s').value = 'Confirmed';" + CLICK + "if (shown != 'Save it?'" + NOT_POSTED + ") throw shown;",
                "answer = true;" + CLICK, 2);
        assertTrue(noteWith("Subject", "Confirmed") != null);
    }

    /** Delete Selected Documents with no row ticked tells the user and posts nothing; a ticked row's document is deleted, with its attached file. */
    @Test
    public void deleteSelectedDocumentsDeletesTheTickedRow() throws Exception {
        Files.write(new File(System.getProperty("lotus.domino.data"), "app.nsf/notes/DE1.properties").toPath(), "Form=Memo\nSubject=To be deleted\n$Type.Body=richtext\nBody=old.txt\n".getBytes());
        File attached = new File(System.getProperty("lotus.domino.data"), "app.nsf/notes/DE1/Body/old.txt");
        attached.getParentFile().mkdirs();
        Files.write(attached.toPath(), "attached".getBytes());
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:form id=\"f\"><xp:viewPanel id=\"vp\"><xp:this.data><xp:dominoView viewName=\"Memos\" var=\"Memos\" "
                + "databaseName=\"app.nsf\"/></xp:this.data><xp:viewColumn columnName=\"Subject\" showCheckbox=\"true\"/></xp:viewPanel><xp:button id=\"b\" value=\"Delete\">"
                + "<xp:eventHandler event=\"onclick\" submit=\"true\"><xp:this.action><xp:deleteSelectedDocuments view=\"vp\"/></xp:this.action></xp:eventHandler></xp:button>"
                + "</xp:form></xp:view>", "/delete.xsp", webDir.getParentFile());
        browse("/delete.xsp", CLICK + "if (shown != 'Please select one or more documents to delete.'" + NOT_POSTED + ") throw shown;",
                "var boxes = document.getElementById('_id1:f:vp').getElementsByTagName('input'); for (var i = 0; i < boxes.length; i++)"
                + " boxes.item(i).checked = boxes.item(i).parentNode.textContent.indexOf('To be deleted') >= 0;"
                + CLICK, 2, "if (document.body.textContent.indexOf('To be deleted') >= 0) throw 'still listed';");
        assertTrue(noteWith("Subject", "To be deleted") == null);
        // Its attached file goes with it
        assertTrue(!attached.getParentFile().getParentFile().exists());
    }

    /**
     * In the page client's render kit a view panel is an embed of the host's native control; the page's load
     * asks for it (XSP._embedControl) and goes on, so Delete Selected Documents written after it tells the user that no
     * row is ticked; the window's events tell the page client (XSP._refresh).
     */
    @Test
    public void pageLoadGoesOnPastTheViewPanelEmbed() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:form id=\"f\"><xp:viewPanel id=\"vp\"><xp:this.data><xp:dominoView viewName=\"Memos\" var=\"Memos\" "
                + "databaseName=\"app.nsf\"/></xp:this.data><xp:viewColumn columnName=\"Subject\" showCheckbox=\"true\"/></xp:viewPanel><xp:button id=\"b\" value=\"Delete\">"
                + "<xp:eventHandler event=\"onclick\" submit=\"true\"><xp:this.action><xp:deleteSelectedDocuments view=\"vp\"/></xp:this.action></xp:eventHandler></xp:button>"
                + "</xp:form></xp:view>", "/embed.xsp", webDir.getParentFile());
        DOMBrowser.setCookie("com.ibm.xsp.renderkit-id=HTML_RCP; path=/xsp/embed.xsp", base + "/embed.xsp"); // the page client's render kit, this page only
        browse("/embed.xsp", "window.onresize(); window.onfocus(); window.onblur();" + CLICK + "if (shown != 'Please select one or more documents to delete.'" + NOT_POSTED + ") throw shown;");
    }

    /** In the page client's render kit a view column's icon, named relative to the application, is written as its resource's URL. */
    @Test
    public void viewColumnIconIsTheApplicationsResource() throws Exception {
        Files.write(new File(webDir, "col.gif").toPath(), new byte[] { 1 });
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:viewPanel id=\"vp\"><xp:this.data><xp:dominoView viewName=\"Memos\" var=\"Memos\" "
                + "databaseName=\"app.nsf\"/></xp:this.data><xp:viewColumn columnName=\"Subject\" iconSrc=\"col.gif\"/></xp:viewPanel></xp:view>", "/icon.xsp", webDir.getParentFile());
        HttpURLConnection get = (HttpURLConnection) new URL(base + "/icon.xsp").openConnection();
        get.setRequestProperty("Cookie", "com.ibm.xsp.renderkit-id=HTML_RCP");
        String html = read(get);
        assertTrue(html, html.matches("(?s).*<xpc:viewColumn[^>]* iconSrc=\"file:[^\"]*/col.gif\".*"));
    }

    /**
     * In a page tab (the page client's render kit) a rich text bound to a document's item writes the embed of the
     * native editor: for a new document the application's form, for an existing one its document. A browser's page shows the item's text.
     */
    @Test
    public void richTextEmbedNamesTheNewFormOrTheDocument() throws Exception {
        File work = Files.createTempDirectory("xsp-rich").toFile();
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"document1\" formName=\"Memo\"/></xp:this.data>"
                + "<xp:form id=\"f\"><xp:inputRichText id=\"rt\" value=\"#{document1.Body}\"/></xp:form></xp:view>", "/rich.xsp", work);
        File notes = new File(System.getProperty("lotus.domino.data"), "apps/rich.nsf/notes");
        notes.mkdirs();
        Files.write(new File(notes.getParentFile(), "database.properties").toPath(), "title=Rich\nreplicaid=85257A0000123456\n".getBytes());
        Files.write(new File(notes, "8F8.properties").toPath(), ("$UNID=" + UNID + "\nForm=Memo\n$Type.Body=richtext\nBody=a.txt\n").getBytes());
        addPages(work, notes);
        // the page client's render kit (RcpLibrary's faces-config, which the program's library registry gives) as the application's own
        Files.copy(FacesServletTest.class.getResourceAsStream("/META-INF/rcp-faces-config.xml"), Files.createDirectories(new File(work, "WEB-INF").toPath()).resolve("faces-config.xml"));
        com.ibm.pvc.internal.webcontainer.WebContainerActivator container = new com.ibm.pvc.internal.webcontainer.WebContainerActivator();
        int port = startContainer(container, work);
        try {
            String[][] pages = { { "", "notes:///85257A0000123456/Alt Main Topic?OpenForm" },
                    { "?documentId=" + UNID, "notes:///85257A0000123456/0/" + UNID + "?OpenDocument&amp;FormName=Alt Main Topic" },
                    { "?documentId=" + UNID + "&action=openDocument", "notes:///85257A0000123456/0/" + UNID + "?OpenDocument&amp;FormName=Alt Main Topic" } };
            for (String[] page : pages) {
                HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/xsp/apps/rich.nsf/rich.xsp" + page[0]).openConnection();
                get.setRequestProperty("Cookie", "com.ibm.xsp.renderkit-id=HTML_RCP");
                String html = read(get);
                assertTrue(html, html.contains("<embed type=\"application/notes-plugin\" controlType=\"notesEditor\" id=\"_id1_f_rt\" width=\"620\" height=\"350\" notesURL=\"" + page[1] + "\">"));
                assertTrue(html, html.contains("XSP._embedControl(\"_id1_f_rt\",document.getElementById(\"_id1_f_rt\").handle);"));
            }
            // a browser's page (no render-kit cookie) shows the item's text as before
            String html = read((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/xsp/apps/rich.nsf/rich.xsp" + pages[1][0]).openConnection());
            assertTrue(html, html.contains("dojoType=\"ibm.xsp.widget.layout.xspCKEditor\">a.txt</textarea>"));
        } finally {
            container.stop(null);
            System.clearProperty("http.port");
        }
    }

    /** A rich text's submitted value (its HTML, as the component converts it) lists no MIME parts. */
    @Test
    public void richTextValueListsNoMimeParts() {
        com.ibm.xsp.http.MimeMultipart value = com.ibm.xsp.http.MimeMultipart.fromHTML("<p>Text</p>");
        assertTrue(value.getMimeParts() == null && value.getMimeTypes() == null && value.getMimeLengths() == null);
    }

    /**
     * In a browser's page the rich text's editor is its textarea (the Dojo stand-in's): a save with its text
     * untouched keeps the item, and the handler written after it posts; a changed text is asked first (Cancel posts nothing), then saved,
     * the item keeping its attached files.
     */
    @Test
    public void richTextIsSavedOnlyWhenItsTextChanges() throws Exception {
        String unid = "0123456789ABCDEF0123456789ABCDE0";
        Files.write(new File(System.getProperty("lotus.domino.data"), "app.nsf/notes/9F0.properties").toPath(), ("$UNID=" + unid + "\nForm=Memo\nSubject=Rich\n$Type.Body=richtext\nBody=Kept text\\u001Ea.txt\\u001Eb.txt\n").getBytes());
        for (String name : new String[] { "a.txt", "b.txt" }) { // its two attached files are kept
            Files.write(Files.createDirectories(new File(System.getProperty("lotus.domino.data"), "app.nsf/notes/9F0/Body").toPath()).resolve(name), name.getBytes());
        }
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"d\" databaseName=\"app.nsf\" formName=\"Memo\"/></xp:this.data>"
                + "<xp:form id=\"f\"><xp:inputText id=\"s\" value=\"#{d.Subject}\"/><xp:inputRichText id=\"rt\" value=\"#{d.Body}\"/><xp:button id=\"b\" value=\"Save\">"
                + "<xp:eventHandler event=\"onclick\" submit=\"true\"><xp:this.action><xp:save/></xp:this.action></xp:eventHandler></xp:button></xp:form></xp:view>", "/richedit.xsp", webDir.getParentFile());
        browse("/richedit.xsp?documentId=" + unid + "&action=editDocument", "document.getElementById('_id1:f:s').value = 'Rich, renamed';" + CLICK
                + "if (shown.length || document.getElementsByName('$$xspsubmitid').item(0).value == '') throw 'not posted';", 2,
                "if (document.getElementById('_id1:f:rt').textContent != 'Kept text') throw 'item changed';"
                + "var answer = false; document.getElementById('_id1:f:rt').value = 'Changed text';" + CLICK + "if (shown != 'Saving this document will change its format'" + NOT_POSTED + ") throw shown;",
                "answer = true;" + CLICK, 3);
        lotus.domino.Document saved = noteWith("Subject", "Rich, renamed");
        assertEquals("Changed text", saved.getItemValueString("Body"));
        assertEquals(2, ((lotus.domino.RichTextItem) saved.getFirstItem("Body")).getEmbeddedObjects().size());
    }

    /** A check box group's and a multiple list box's two values and a text's two lines are saved, and the document opened again shows them whole. */
    @Test
    public void multiValueAndMultiLineItemsComeBackWhole() throws Exception {
        String unid = "0123456789ABCDEF0123456789ABCDE4";
        Files.write(new File(System.getProperty("lotus.domino.data"), "app.nsf/notes/8F4.properties").toPath(), ("$UNID=" + unid + "\nForm=Memo\n").getBytes());
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"d\" databaseName=\"app.nsf\"/></xp:this.data><xp:form id=\"f\">"
                + "<xp:checkBoxGroup id=\"c\" value=\"#{d.Colors}\"><xp:selectItem itemValue=\"red\"/><xp:selectItem itemValue=\"green\"/><xp:selectItem itemValue=\"blue\"/></xp:checkBoxGroup>"
                + "<xp:listBox id=\"l\" multiple=\"true\" value=\"#{d.Sizes}\"><xp:selectItem itemLabel=\"S\" itemValue=\"S\"/><xp:selectItem itemLabel=\"M\" itemValue=\"M\"/><xp:selectItem itemLabel=\"L\" itemValue=\"L\"/></xp:listBox>"
                + "<xp:inputTextarea id=\"t\" value=\"#{d.Notes}\"/><xp:eventHandler id=\"s\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:save/></xp:this.action></xp:eventHandler>"
                + "</xp:form></xp:view>", "/values.xsp", webDir.getParentFile());
        String query = "?documentId=" + unid + "&action=editDocument";
        postBack("/values.xsp", query, "_id1%3Af%3Ac=red&_id1%3Af%3Ac=blue&_id1%3Af%3Al=S&_id1%3Af%3Al=L&_id1%3Af%3At=Line+one%0D%0ALine+two&%24%24xspsubmitid=_id1%3Af%3As");
        String html = read((HttpURLConnection) new URL(base + "/values.xsp" + query).openConnection());
        assertTrue(html, html.contains("value=\"red\" type=\"checkbox\"  checked") && html.contains("value=\"blue\" type=\"checkbox\"  checked")
                && html.contains("\"S\" selected=\"selected\"") && html.contains("\"L\" selected=\"selected\"") && html.contains(">\nLine one\r\nLine two</textarea>"));
        lotus.domino.Document saved = lotus.domino.NotesFactory.createSession().getDatabase("", "app.nsf").getDocumentByUNID(unid);
        assertEquals(java.util.Arrays.asList("red", "blue"), saved.getItemValue("Colors"));
        assertEquals("Line one\r\nLine two", saved.getItemValueString("Notes"));
    }

    /** A page's script reads the document through the data source's members and replaces an item, which the save stores. */
    @Test
    public void documentMembersReadAndReplaceItems() throws Exception {
        String unid = "0123456789ABCDEF0123456789ABCDE8";
        Files.write(new File(System.getProperty("lotus.domino.data"), "app.nsf/notes/8F0.properties").toPath(), ("$UNID=" + unid
                + "\nForm=Memo\nSubject=Members\n$Type.Day=date\nDay=2026-03-15T00\\:00\\:00Z\n$Type.Body=richtext\nBody=a.txt\n").getBytes());
        Files.write(Files.createDirectories(new File(System.getProperty("lotus.domino.data"), "app.nsf/notes/8F0/Body").toPath()).resolve("a.txt"), "a".getBytes());
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"d\" databaseName=\"app.nsf\"/></xp:this.data><xp:form id=\"f\">"
                + "<xp:text id=\"m\" value=\"#{javascript:d.getItemValueDate('Day').toInstant() + ' ' + d.hasItem('Subject') + ' ' + d.isEditable() + ' ' + d.getAttachmentList('Body').get(0).getName()}\"/>"
                + "<xp:eventHandler id=\"x\" event=\"onclick\" submit=\"true\"><xp:this.action>#{javascript:d.replaceItemValue('Subject', 'x')}</xp:this.action></xp:eventHandler>"
                + "<xp:eventHandler id=\"s\" event=\"onclick\" submit=\"true\"><xp:this.action><xp:save/></xp:this.action></xp:eventHandler></xp:form></xp:view>", "/members.xsp", webDir.getParentFile());
        String query = "/members.xsp?documentId=" + unid + "&action=editDocument";
        HttpURLConnection get = (HttpURLConnection) new URL(base + query).openConnection();
        String html = read(get);
        assertTrue(html, html.contains(">2026-03-15T00:00:00Z true true a.txt</span>"));
        String cookie = get.getHeaderField("Set-Cookie").split(";")[0];
        post(cookie, post(cookie, html, query, "%24%24xspsubmitid=_id1%3Af%3Ax"), query, "%24%24xspsubmitid=_id1%3Af%3As");
        assertEquals("x", lotus.domino.NotesFactory.createSession().getDatabase("", "app.nsf").getDocumentByUNID(unid).getItemValueString("Subject"));
    }

    /**
     * The page client's browser posts what a browser posts: an untouched text area its text (its
     * scripts read it too), a ticked radio button and check box inside their group and label, a list's option shown, and a clicked tab's button.
     * A required list box is refused with no option chosen and taken with one; a list box of two rows left unchosen posts nothing.
     */
    @Test
    public void pageClientPostsTheFormAsABrowserDoes() throws Exception {
        String unid = "0123456789ABCDEF0123456789ABCDE1";
        Files.write(new File(System.getProperty("lotus.domino.data"), "app.nsf/notes/9F1.properties").toPath(), ("$UNID=" + unid + "\nForm=Memo\nSubject=Tab\nNotes=Keep these notes\nColor=red\n").getBytes());
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:this.data><xp:dominoDocument var=\"d\" databaseName=\"app.nsf\" formName=\"Memo\"/></xp:this.data>"
                + "<xp:form id=\"f\"><xp:inputText id=\"s\" value=\"#{d.Subject}\"/><xp:inputTextarea id=\"n\" value=\"#{d.Notes}\"/><xp:radioGroup id=\"c\" value=\"#{d.Color}\">"
                + "<xp:selectItem itemLabel=\"Red\" itemValue=\"red\"/><xp:selectItem itemLabel=\"Blue\" itemValue=\"blue\"/></xp:radioGroup>"
                + "<xp:checkBox id=\"k\" text=\"Done\" value=\"#{d.Done}\" checkedValue=\"Yes\" uncheckedValue=\"No\"/><xp:comboBox id=\"z\" value=\"#{d.Size}\">"
                + "<xp:selectItem itemLabel=\"Small\" itemValue=\"s\"/><xp:selectItem itemLabel=\"Large\" itemValue=\"l\"/></xp:comboBox><xp:listBox id=\"p\" value=\"#{d.Pick}\" required=\"true\">"
                + "<xp:selectItem itemLabel=\"X\" itemValue=\"x\"/><xp:selectItem itemLabel=\"Y\" itemValue=\"y\"/></xp:listBox><xp:listBox id=\"l\" value=\"#{d.Sizes}\"><xp:selectItem itemLabel=\"S\" itemValue=\"S\"/><xp:selectItem itemLabel=\"M\" itemValue=\"M\"/></xp:listBox><xp:tabbedPanel id=\"tabs\"><xp:tabPanel id=\"t1\" label=\"One\">"
                + "<xp:text value=\"first contents\"/></xp:tabPanel><xp:tabPanel id=\"t2\" label=\"Two\"><xp:text value=\"second contents\"/></xp:tabPanel></xp:tabbedPanel>"
                + "<xp:button id=\"b\" value=\"Save\"><xp:eventHandler event=\"onclick\" submit=\"true\"><xp:this.action><xp:save/></xp:this.action></xp:eventHandler></xp:button>"
                + "</xp:form></xp:view>", "/tabpost.xsp", webDir.getParentFile());
        browse("/tabpost.xsp?documentId=" + unid + "&action=editDocument", CLICK + "if (shown != 'Required'" + NOT_POSTED + ") throw shown;",
                "if (document.getElementById('_id1:f:n').value != 'Keep these notes') throw 'not read'; document.getElementById('_id1:f:p').value = 'y';"
                + "document.getElementById('_id1:f:s').value = 'Tab, renamed'; document.getElementsByName('_id1:f:c').item(1).checked = true;"
                + "document.getElementById('_id1:f:k').checked = true;" + CLICK, 2,
                "var tab = document.getElementsByTagName('button').item(1); var click = document.createEvent('Events'); click.initEvent('click', true, true); tab.dispatchEvent(click);", 3,
                "if (document.body.textContent.indexOf('second contents') < 0) throw 'tab not shown';");
        lotus.domino.Document saved = noteWith("Subject", "Tab, renamed");
        assertEquals("Keep these notes|blue|Yes|s|y|", saved.getItemValueString("Notes") + "|" + saved.getItemValueString("Color") + "|" + saved.getItemValueString("Done")
                + "|" + saved.getItemValueString("Size") + "|" + saved.getItemValueString("Pick") + "|" + saved.getItemValueString("Sizes"));
    }

    /** After a row of a view panel is expanded, the page gives the focus to the row's button, which now collapses it. */
    @Test
    public void toggledRowKeepsTheFocus() throws Exception {
        String html = postBack("%24%24xspsubmitid=_id1%3Af%3Amemos%3Ac1__expand%3A1");
        assertTrue(html, html.contains("XSP.setFocus(\"_id1:f:memos:c1__shrink:1button\");"));
    }

    private static final String CLICK_FUNCTION = "function click(id) { var e = document.createEvent('Events'); e.initEvent('click', true, true); document.getElementById(id).dispatchEvent(e); }";

    /** A closed section's header link shows its body, the open header's hides it again; the state is kept in the form (a file upload's form line before it runs too). */
    @Test
    public void sectionLinksShowAndHideTheBody() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:form id=\"f\"><xp:fileUpload id=\"u\" value=\"#{sessionScope.file}\"/><xp:section id=\"s\" header=\"Head\" initClosed=\"true\">"
                + "<xp:text value=\"Body\"/></xp:section></xp:form></xp:view>", "/section.xsp", webDir.getParentFile());
        browse("/section.xsp", CLICK_FUNCTION + "function shown(p) { return document.getElementById('_id1:f:s' + p).getAttribute('style') == 'display: block;'; }"
                + "if (shown('_contents')) throw 'open'; click('_id1:f:s_lk_close');"
                + "if (!shown('_contents') || !shown('_open') || shown('_close') || document.getElementById('_id1:f:s_closed').value != 'false') throw 'closed';"
                + "click('_id1:f:s_lk_open'); if (shown('_contents') || document.getElementById('_id1:f:s_closed').value != 'true') throw 'still open';");
    }

    /** A submit posts the window's scroll position, and the page that answers scrolls back to it (XSP.scrollWindow). */
    @Test
    public void pageKeepsItsScrollPositionAcrossAPost() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:form id=\"f\"><xp:button id=\"b\" value=\"Post\"><xp:eventHandler event=\"onclick\" submit=\"true\"/>"
                + "</xp:button></xp:form></xp:view>", "/scroll.xsp", webDir.getParentFile());
        // the browser's scroll position (the stand-in has no layout)
        browse("/scroll.xsp", CLICK_FUNCTION + "window.pageXOffset = 0; window.pageYOffset = 300; click('_id1:f:b');", 2,
                "if (!/XSP.scrollWindow\\(0,300\\)/.test(document.getElementsByTagName('body').item(0).getTextContent())) throw 'not scrolled';");
    }

    /**
     * The view's page events (its and its include's beforePageLoad, its beforeRenderResponse) run; its style sheet
     * and client script are in the head; an input's attr and Dojo attribute, a data table's row attribute and a link's
     * parameters are written; a list box is a single choice unless multiple (with its style, class and disabled).
     */
    @Test
    public void definitionsRenderTheirPropertiesAndRunThePageEvents() throws Exception {
        String html = read((HttpURLConnection) new URL(base + "/defs.xsp").openConnection());
        assertTrue(html, html.contains("<span id=\"_id1:f:ev\">included rendered </span>") && html.contains("(a)") && html.contains("(c)"));
        String head = html.substring(0, html.indexOf("</head>"));
        assertTrue(head, head.matches("(?s).*<link rel=\"stylesheet\" type=\"text/css\" href=\"[^\"]*/page.css.*<script type=\"text/javascript\" src=\"[^\"]*/page.js.*"));
        assertTrue(html, html.contains("<input type=\"text\" dojoType=\"dijit.form.TextBox\" trim=\"true\" id=\"_id1:f:in\" name=\"_id1:f:in\" placeholder=\"Your name\" />"));
        assertTrue(html, html.matches("(?s).*<a id=\"_id1:f:l\" href=\"/xsp/part.xsp[^\"?]*\\?a=1&b=2\".*<tr data-row=\"yes\">.*"));
        assertTrue(html, html.contains("<select id=\"_id1:f:one\" name=\"_id1:f:one\" class=\"pick\" size=\"3\" style=\"width:20em\" disabled=\"disabled\">") && html.matches("(?s).*<select id=\"_id1:f:many\" name=\"_id1:f:many\" multiple=\"multiple\".*"));
    }

    /** A link's parameter value is URL-encoded, so an '&' stays in it; a parameter without a value is left empty. */
    @Test
    public void linkParameterValuesAreEncoded() throws Exception {
        compile("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\"><xp:link id=\"l\" value=\"/part.xsp\" text=\"Part\"><xp:this.parameters>"
                + "<xp:parameter name=\"q\" value=\"Smith &amp; Co\"/><xp:parameter name=\"e\"/></xp:this.parameters></xp:link></xp:view>", "/params.xsp", webDir.getParentFile());
        String html = read((HttpURLConnection) new URL(base + "/params.xsp").openConnection());
        assertTrue(html, html.matches("(?s).*<a id=\"_id1:_id2:l\" href=\"/xsp/part.xsp[^\"?]*\\?q=Smith\\+%26\\+Co&e=\".*"));
    }

    /** An event handler's parameter is given to its action by name; the row actions delete and insert at their row index. */
    @Test
    public void parameterAndRowIndexReachTheActions() throws Exception {
        assertTrue(postBack("/defs.xsp", "", "%24%24xspsubmitid=_id1%3Af%3Awho").contains("<span id=\"_id1:f:ev\">included rendered Ann</span>"));
        String html = postBack("/defs.xsp", "", "%24%24xspsubmitid=_id1%3Af%3Adel").replaceAll("<[^>]*>|\\s", "");
        assertTrue(html, html.contains("(a)(c)"));
        html = postBack("/defs.xsp", "", "%24%24xspsubmitid=_id1%3Af%3Ains").replaceAll("<[^>]*>|\\s", "");
        assertTrue(html, html.contains("(a)(x)(b)(c)"));
    }

    /** A multiple list box saves both values chosen in the document; the view's navigation rule leads a Cancel-style handler to its page. */
    @Test
    public void multipleListBoxSavesBothValuesAndCancelNavigates() throws Exception {
        postBack("/defs.xsp", "", "_id1%3Af%3As=Two+colors&_id1%3Af%3Amany=r&_id1%3Af%3Amany=b&%24%24xspsubmitid=_id1%3Af%3Asave");
        assertEquals("[r, b]", noteWith("Subject", "Two colors").getItemValue("Colors").toString());
        String html = postBack("/defs.xsp", "", "%24%24xspsubmitid=_id1%3Af%3Acancel");
        assertTrue(html, html.contains("Included part") && !html.contains("_id1:f:in"));
    }
}
