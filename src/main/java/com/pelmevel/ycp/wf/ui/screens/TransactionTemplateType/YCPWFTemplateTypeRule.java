/*
 * Builds a template-type rule from an XML element. The constructor sorts the element's children by
 * SortOrder, copies its attributes into fields, and reads the Parameter children into an array of
 * YCPWFTemplateTypeParam. The same HTMLTemplateDesc text is stored in two forms: a flattened one
 * with quotes doubled, and an HTML table aligned by HTMLAlign. Entries in the array can later be
 * swapped out by matching ArgID. Description, dependency, line type and definition type are stored
 * as given and passed through YFCFrame.getString each time they are read.
 */
package com.pelmevel.ycp.wf.ui.screens.TransactionTemplateType;

import com.pelmevel.ycp.ui.screens.util.YCPScreenUtils;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.ui.YFCFrame;
import com.pelmevel.yfc.util.YFCCommon;

public class YCPWFTemplateTypeRule  
{
    private String type;
    private String description;
    /**
     * Default used when the element's HTMLAlign attribute is void, since the constructor then
     * skips setHTMLAlign.
     */
    private String HTMLAlign = "left";
    private String template;
    private String htmlTemplate;
    private String localizeHtmlTemplate;
    private String dependency;
    private String lineType;
    private String definitionType;
    private YFCElement element;
    private YCPWFTemplateTypeParam[] params;
    
    public YCPWFTemplateTypeRule() { }
    public YCPWFTemplateTypeRule(YFCElement ele)
    {
        // Sorting happens before initRuleParams walks the Parameter elements, so the params array
        // is built from the already sorted children.
        ele.sortChildren(new String[] {"SortOrder"});
        this.element = ele;
        this.setType(ele.getAttribute("TemplateType"));
        this.setDescription(ele.getAttribute("TemplateTypeDesc"));
        String    htmlAlign    = ele.getAttribute("HTMLAlign");
        // The alignment must be set before setLocalizeHtmlTemplate runs below, because that method
        // writes getHTMLAlign() into the markup once. Setting it later would leave "left" in the
        // stored HTML.
        if (!YFCCommon.isVoid(htmlAlign))
        {
            this.setHTMLAlign(htmlAlign);
        }
        // Both template forms come from the same HTMLTemplateDesc attribute.
        this.setTemplate(ele.getAttribute("HTMLTemplateDesc"));
        this.setLocalizeHtmlTemplate(ele.getAttribute("HTMLTemplateDesc"));
        this.setDependency(ele.getAttribute("DependencyType"));
        this.setLineType(ele.getAttribute("LineType"));
        this.setDefinitionType(ele.getAttribute("DefinitionType"));
        this.initRuleParams();
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public String getDescription()
    {
        return YFCFrame.getString(description);
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public String getHTMLAlign()
    {
        return HTMLAlign;
    }
    public void setHTMLAlign(String HTMLAlign)
    {
        this.HTMLAlign = HTMLAlign;
    }
    public String getTemplate()
    {
        return template;
    }
    public void setTemplate(String template)
    {
        // Looks the key up through YFCFrame.getString and flattens the result: newline and tab
        // become spaces and a single quote is doubled. For example, looked-up text
        // "Don't<TAB>stop" is stored as "Don''t stop".
        StringBuffer  sbFromBundle    = new StringBuffer(YFCFrame.getString(template));
        YCPScreenUtils.replace(sbFromBundle,"\n"," ");
        YCPScreenUtils.replace(sbFromBundle,"\t"," ");
        YCPScreenUtils.replace(sbFromBundle,"'","''");
        this.template    = sbFromBundle.toString();
    }
    public boolean equals(Object obj)
    {
        if(obj instanceof YCPWFTemplateTypeRule)
        {
            // Equality depends on TemplateType alone; every other field is ignored.
            return this.getType().equals(((YCPWFTemplateTypeRule)obj).getType());
        }
        return false;
    }
    public String getLocalizeHtmlTemplate()
    {
        return localizeHtmlTemplate;
    }
    public void setLocalizeHtmlTemplate(String htmlTemplate)
    {
        // Wraps the localized text in a single-cell HTML table, one row per line
        StringBuffer  sbFromBundle    = new StringBuffer(YFCFrame.getString(htmlTemplate));
        YCPScreenUtils.replace(sbFromBundle,"\n","</td> </tr> <tr> <td> ");
        // A tab becomes four non-breaking spaces, and a single quote becomes the &#39; entity.
        YCPScreenUtils.replace(sbFromBundle,"\t","&nbsp; &nbsp; &nbsp; &nbsp;");
        YCPScreenUtils.replace(sbFromBundle,"'","&#39;");
        StringBuffer preHtml    = new StringBuffer();
        preHtml.append(" <html> <body> ");
        preHtml.append(" <table width=\"100%\" height=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\"> ");
        // An empty row comes first, then the content cell whose align attribute takes the current
        // getHTMLAlign() value.
        preHtml.append(" <tr> <td></td>");
        preHtml.append(" <tr> <td align=\"");
        preHtml.append(getHTMLAlign());
        preHtml.append("\" > ");
        StringBuffer    postHtml    = new StringBuffer();
        postHtml.append("  </td> </tr> ");
        postHtml.append(" </table> </body> </html> ");
        // For example, with align "left" and looked-up text "A\nB", the content becomes "<td
        // align="left" > A</td> </tr> <tr> <td> B  </td> </tr>" inside the html, body and table
        // wrapper.
        localizeHtmlTemplate    = preHtml.toString() + sbFromBundle.toString() + postHtml.toString();
    }
    public String getDependency()
    {
        return YFCFrame.getString(dependency);
    }
    public void setDependency(String dependency)
    {
        this.dependency = dependency;
    }
    public String getLineType()
    {
        return YFCFrame.getString(lineType);
    }
    public void setLineType(String lineType)
    {
        this.lineType = lineType;
    }
    public String getDefinitionType()
    {
        return YFCFrame.getString(definitionType);
    }
    public void setDefinitionType(String definitionType)
    {
        this.definitionType = definitionType;
    }
    public YFCElement getElement()
    {
        return element;
    }
    public void setElement(YFCElement element)
    {
        this.element = element;
    }
    private void initRuleParams()
    {
        // When the list is null, params keeps its previous value, which is null for a newly built
        // rule.
        YFCNodeList    paramList    = this.getElement().getElementsByTagName("Parameter");
        if(paramList != null)
        {
            int    len    = paramList.getLength();
            params    = new YCPWFTemplateTypeParam[len];
            for(int i=0;i<len;i++)
            {
                YFCElement    paramEle    = (YFCElement)paramList.item(i);
                YCPWFTemplateTypeParam param    = new YCPWFTemplateTypeParam();
                param.setArgId(paramEle.getAttribute("ArgID"));
                param.setName(paramEle.getAttribute("Name"));
                param.setDefaultValue(paramEle.getAttribute("DefaultValue"));
                param.setIsDefaultValueValid(paramEle.getBooleanAttribute("IsDefaultValueValid"));
                // The display description is seeded from DefaultValue, the same attribute as the
                // default value.
                param.setDisplayDescription(paramEle.getAttribute("DefaultValue"));
                params[i]    = param;
            }
        }
    }
    public void setRuleParam(YCPWFTemplateTypeParam param)
    {
        // Replaces every array entry whose ArgID equals the given one. A void ArgID, or an ArgID
        // with no match, leaves the array unchanged.
        String  argId    = param.getArgId();
        if(!YFCCommon.isVoid(argId))
        {
            for(int i=0;i<params.length;i++)
            {
                if(argId.equals(params[i].getArgId()))
                {
                    params[i]    = param;
                }
            }
        }
    }
    /**
     * Entries are applied in order, so a later element with the same ArgID overwrites an earlier
     * one.
     */
    public void setRuleParams(YCPWFTemplateTypeParam[]  templateTypeParams)
    {
        for(int i=0;i<templateTypeParams.length;i++)
        {
            this.setRuleParam(templateTypeParams[i]);
        }
    }
    public YCPWFTemplateTypeParam[] getRuleParams()
    {
        // Returns the internal array itself, so writes by the caller change this rule's
        // parameters.
        return params;
    }
    public String toString()
    {
        // Goes through the getters, so description, dependency, line type and definition type
        // appear in their looked-up form.
        StringBuffer  buf    = new StringBuffer();
        buf.append("Template Type Rule:###########\n");
        buf.append("Type :" + this.getType() + ":\n");
        buf.append("Description :" + this.getDescription() + ":\n");
        buf.append("HTMLAlign :" + this.getHTMLAlign() + ":\n");
        buf.append("Template :" + this.getTemplate() + ":\n");
        buf.append("Dependency :" + this.getDependency() + ":\n");
        buf.append("LineType : " + this.getLineType() + ":\n");
        buf.append("DefinitionType : " + this.getDefinitionType() + ":\n");
        buf.append("LocalizedTemplate :" + this.getLocalizeHtmlTemplate() + ":\n");
        buf.append("End:###########\n");
        return buf.toString();
    }
}
