/*
 * Streams a filled Jasper report into an HTTP response in a format chosen by a type id such as
 * pdf, rtf or jasperprint. The private constructor of the singleton runs init. init merges
 * built-in defaults with optional "jasperServlet" properties into a map of ReportConfig entries
 * keyed by lower-case id. exportReport normalizes the type the same way and looks up its config.
 * It cleans the file name and disposition against whitelists, then sets the content type and
 * header. A fresh exporter comes from the config: a named class made by reflection, or, when none
 * is set, an exporter that Java-serializes the JasperPrint.
 */
package com.pelmevel.interop.util;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;

/**
 * A utility class for exporting Jasper reports to a servlet response.
 */
public class JasperServletUtil {
    
    private static class DefaultReportConfig implements ReportConfig 
    {
        private final String id;
        private final String contentType;
        private final String className;
        private final String extension;
        public DefaultReportConfig( String id, String contentType, String className, String extension )
        {
            this.id = id;
            this.contentType = contentType;
            this.className = className;
            this.extension = extension;
        }
        public String getId() {
            return id;
        }
        public String getContentType() {
            return contentType;
        }
        /**
         * Example: base "sales" and extension "pdf" give "sales.pdf". A null or void base gives
         * "report.pdf", and no extension leaves the name without a dot.
         */
        public String getFileName(String baseFileName) {
            StringBuilder
                buff = new StringBuilder();
            if (YFCCommon.isVoid(baseFileName))
                buff.append("report");
            else
                buff.append(baseFileName);
            if (!YFCCommon.isVoid(extension))
                buff.append('.').append(extension);
            return buff.toString();
        }
        /**
         * The built-in jasperprint type sets no exporter property, so its className is null and it
         * gets the serializing exporter. Reflection failures are rethrown unchecked as
         * YFCException.
         */
        public JRExporter getNewExporter() {
            if (className == null)
                return new SelfReportExporter();
            else 
                try{
                    return ( JRExporter ) Class.forName( className ).newInstance();
                }
                catch( InstantiationException e ){
                    throw new YFCException( e );
                }
                catch( IllegalAccessException e ){
                    throw new YFCException( e );
                }
                catch( ClassNotFoundException e ){
                    throw new YFCException( e );
                }
        }
    }
    
    private static class SelfReportExporter implements JRExporter
    {
        private Map<JRExporterParameter, Object> params = new HashMap<JRExporterParameter, Object>(  );

        /**
         * Both OUTPUT_STREAM and JASPER_PRINT must be set before calling; the stream is flushed
         * but left open for the caller to close.
         */
        public void exportReport(  ) throws JRException {
            OutputStream out = (OutputStream)getParameter( JRExporterParameter.OUTPUT_STREAM );
            if (out == null)
                throw new IllegalArgumentException("Output Stream Required");
            JasperPrint report = (JasperPrint)getParameter( JRExporterParameter.JASPER_PRINT );
            if (report == null)
                throw new IllegalArgumentException("JasperPrint Required");
            ObjectOutputStream oos;
            try{
                oos = new ObjectOutputStream( out );
                oos.writeObject( report );
                oos.flush();
            }
            catch( IOException e ){
                throw new JRException(e);
            }
        }

        public Object getParameter( JRExporterParameter param ) {
            return params.get( param );
        }

        public Map getParameters(  ) {
            return params;
        }

        public void setParameter( JRExporterParameter param, Object value ) {
            params.put( param, value );
        }

        public void setParameters( Map map ) {
            params.putAll( map );
        }
        
    }
    
    /**
     * Each type is defined by its "output.<id>.contenttype" key. When the environment sets
     * usedefaults=false its properties replace the defaults entirely. Otherwise they are merged
     * in, and their values win for keys that match.
     */
    private void init() {
        Properties
            p = new Properties();
        p.setProperty( "output.pdf.contenttype", "application/pdf" );
        p.setProperty( "output.pdf.exporter", JRPdfExporter.class.getName() );
        p.setProperty( "output.pdf.extension", "pdf" );
            
        p.setProperty( "output.rtf.contenttype", "application/rtf" );
        p.setProperty( "output.rtf.exporter", "net.sf.jasperreports.engine.export.JRRtfExporter" );
        p.setProperty( "output.rtf.extension", "rtf" );
            
        p.setProperty( "output.jasperprint.contenttype", "application/octet-stream" );
        p.setProperty( "output.jasperprint.extension", "jrprint" );

        Properties
            envProps = Manager.getProperties( "jasperServlet" );
        if (envProps != null) {
            if ("false".equalsIgnoreCase( envProps.getProperty( "usedefaults" ) )) {
                p = envProps;
            }
            else
                p.putAll( envProps );
        }
            
        Pattern
            pattern = Pattern.compile( "output\\.(.+)\\.contenttype" );
        
        // Example: key "output.PDF.contenttype" matches with group "PDF". The three lookups use
        // "PDF" as written, and only then is the id lowercased to "pdf" for the map key.
        for (Object
            keyobj: p.keySet()) {
            String
                key = ( String ) keyobj;
            Matcher
                m = pattern.matcher( key );
            if (m.matches()) {
                String
                    id = m.group( 1 ),
                    contentType = p.getProperty( "output." + id + ".contenttype" ),
                    exporter = p.getProperty( "output." + id + ".exporter" ),
                    extension = p.getProperty( "output." + id + ".extension" );
                id = id.toLowerCase().trim();
                ReportConfig
                    cfg = new DefaultReportConfig(id, contentType, exporter, extension);
                configMap.put( cfg.getId(), cfg );
            }
        }
        
    }
    
    /**
     * init is called here, once, when the static instance is created.
     */
    private JasperServletUtil() 
    {
        init();
    }
    
    public interface ReportConfig
    {
        public String getId();
        public String getContentType();
        public JRExporter getNewExporter();
        /**
         * 
         * @param baseFileName May be null to indicate a default name should be used
         * @return the file name including the configured extension
         */
        public String getFileName(String baseFileName);
    }
    
    /**
     * Instance field initializers run before the constructor body, so this map already exists when
     * init fills it.
     */
    private final Map<String, ReportConfig> configMap = new HashMap<String, ReportConfig>();

    /**
     * Created during static initialization, before the static patterns below are assigned. init
     * must not use those patterns.
     */
    private static final JasperServletUtil instance = new JasperServletUtil();

    public static JasperServletUtil getInstance() {
        return instance;
    }
    
    /**
     * Normalizes the same way exportReport does, so true here means exportReport will find a
     * config; null gives false.
     */
    public boolean isValidReportType(String type) {
        type = type == null ? null : type.toLowerCase().trim();
        return configMap.containsKey( type );
    }

    /**
     * A disposition is accepted only as word characters and hyphens, e.g. "attachment".
     */
    private static final Pattern allowedDispositionPattern = Pattern.compile( "[\\w-]+" );
    /**
     * Letters, digits, underscore, dot, hyphen and space only, so a name containing quotes or
     * slashes cannot reach the header.
     */
    private static final Pattern allowedFileNamePattern = Pattern.compile( "[\\w\\.\\- ]+" );

    public void exportReport( 
            JasperPrint                report  ,
            HttpServletResponse        response,
            String                     type        ,
            String                     disposition ,
            String                     baseFileName    
        ) throws IOException, JRException {
        
        type = type == null ? null : type.toLowerCase().trim();

        ReportConfig
            cfg = configMap.get( type );
        if (cfg == null) 
            throw new IllegalArgumentException("Unknown report type");
        
        String
            fileName = cfg.getFileName( baseFileName );
        // Example: base "q1/sales" gives "q1/sales.pdf", which fails, so "report.pdf" is used
        // instead.
        if ( !allowedFileNamePattern.matcher( fileName ).matches() ) {
            // The specified filename does not match the allowable pattern
            // and should be ignored.
            fileName = cfg.getFileName( null );
            if ( !allowedFileNamePattern.matcher( fileName ).matches() )
                // The default filename is not valid as well.  
                // Only a disposition with no filename can be supplied.
                fileName = null;
        }
        
        // A void disposition, or one that fails the pattern, falls back to "inline".
        if (YFCCommon.isVoid( disposition ) || 
            !allowedDispositionPattern.matcher( disposition ).matches()
           )
            disposition = "inline";
    
        response.setContentType( cfg.getContentType() );
        // Without a valid file name no Content-Disposition header is sent at all.
        if (fileName != null) {
            response.setHeader( "Content-Disposition", disposition + "; filename=\"" + fileName + "\"");
        }
        OutputStream out = response.getOutputStream();
        
        // A new exporter per call, because exporters keep their parameters as state.
        JRExporter
            exporter = cfg.getNewExporter();
        exporter.setParameter( JRExporterParameter.OUTPUT_STREAM, out );
        exporter.setParameter( JRExporterParameter.JASPER_PRINT, report );
        exporter.exportReport();
        
        // The response stream is closed here, after the exporter has written and flushed.
        out.close();
    }
    
}
