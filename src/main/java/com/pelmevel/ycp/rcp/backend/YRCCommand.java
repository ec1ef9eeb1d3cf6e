package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.yfc.dom.YFCDocument;

/**
 * A command of the rich client as the backend runs it: the client's command name, the API or
 * service it runs on the server (serverCommand), its type (API, SERVICE or JAVACLASS), the plug-in
 * and form that sent it, and its input XML.
 */
public class YRCCommand {

	private String commandName;
	private String serverCommand;
	private String commandType;
	private boolean service;
	private String pluginId;
	private String formId;
	private YFCDocument inputXml;

	public String getCommandName() {
		return commandName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

	public String getServerCommand() {
		return serverCommand;
	}

	public void setServerCommand(String serverCommand) {
		this.serverCommand = serverCommand;
	}

	public String getCommandType() {
		return commandType;
	}

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public boolean isService() {
		return service;
	}

	public void setService(boolean service) {
		this.service = service;
	}

	public String getPluginId() {
		return pluginId;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public YFCDocument getInputXml() {
		return inputXml;
	}

	public void setInputXml(YFCDocument inputXml) {
		this.inputXml = inputXml;
	}
}
