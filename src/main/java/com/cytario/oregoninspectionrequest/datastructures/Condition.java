/*
 * Serializable holder for one condition: id, name, short comments, active status text and
 * text/value pairs for status, severity, type and group, plus an impact code. Every field is a
 * String and is set independently through its setter, with no checks or derived values.
 */
package com.cytario.oregoninspectionrequest.datastructures;

import java.io.Serializable;

public class Condition implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized copies readable after compatible changes, such as
     * added fields, instead of failing on a computed id mismatch.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String shortComments;
    /**
     * Active status has only a text form, unlike status, severity, type and group.
     */
    private String activeStatusText;
    private String statusText;
    private String statusValue;

    /**
     * The text and value of each pair are set separately; nothing keeps them consistent.
     */
    private String severityText;
    private String severityValue;

    private String typeText;
    private String typeValue;

    private String groupText;
    private String groupValue;

    private String impactCode;

    /**
     * Every field starts as "", so getters return "" rather than null until set. A setter can
     * still store null.
     */
    public Condition()
    {
        id="";
        name="";
        shortComments="";

        activeStatusText="";

        statusText="";
        statusValue="";

        severityText="";
        severityValue="";

        typeText="";
        typeValue="";

        groupText="";
        groupValue="";

        impactCode="";
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getShortComments()
    {
        return shortComments;
    }

    public void setShortComments(String shortComments)
    {
        this.shortComments = shortComments;
    }

    public String getStatusText()
    {
        return statusText;
    }

    public void setStatusText(String statusText)
    {
        this.statusText = statusText;
    }

    public String getStatusValue()
    {
        return statusValue;
    }

    public void setStatusValue(String statusValue)
    {
        this.statusValue = statusValue;
    }

    public String getSeverityText()
    {
        return severityText;
    }

    public void setSeverityText(String severityText)
    {
        this.severityText = severityText;
    }

    public String getSeverityValue()
    {
        return severityValue;
    }

    public void setSeverityValue(String severityValue)
    {
        this.severityValue = severityValue;
    }

    public String getTypeText()
    {
        return typeText;
    }

    public void setTypeText(String typeText)
    {
        this.typeText = typeText;
    }

    public String getTypeValue()
    {
        return typeValue;
    }

    public void setTypeValue(String typeValue)
    {
        this.typeValue = typeValue;
    }

    public String getGroupText()
    {
        return groupText;
    }

    public void setGroupText(String groupText)
    {
        this.groupText = groupText;
    }

    public String getGroupValue()
    {
        return groupValue;
    }

    public void setGroupValue(String groupValue)
    {
        this.groupValue = groupValue;
    }

    public String getImpactCode()
    {
        return impactCode;
    }

    public void setImpactCode(String impactCode)
    {
        this.impactCode = impactCode;
    }

    public String getActiveStatusText()
    {
        return activeStatusText;
    }

    public void setActiveStatusText(String activeStatusText)
    {
        this.activeStatusText = activeStatusText;
    }
}
