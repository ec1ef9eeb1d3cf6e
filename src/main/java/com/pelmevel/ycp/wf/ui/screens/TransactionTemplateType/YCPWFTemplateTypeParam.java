package com.pelmevel.ycp.wf.ui.screens.TransactionTemplateType;

/**
 * One Parameter of a template type rule: its argument id, name, default value (and whether that
 * default is valid) and the text shown for it.
 */
public class YCPWFTemplateTypeParam
{
    private String argId;
    private String name;
    private String defaultValue;
    private boolean isDefaultValueValid;
    private String displayDescription;

    public String getArgId()
    {
        return argId;
    }
    public void setArgId(String argId)
    {
        this.argId = argId;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getDefaultValue()
    {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue)
    {
        this.defaultValue = defaultValue;
    }
    public boolean getIsDefaultValueValid()
    {
        return isDefaultValueValid;
    }
    public void setIsDefaultValueValid(boolean isDefaultValueValid)
    {
        this.isDefaultValueValid = isDefaultValueValid;
    }
    public String getDisplayDescription()
    {
        return displayDescription;
    }
    public void setDisplayDescription(String displayDescription)
    {
        this.displayDescription = displayDescription;
    }
}
