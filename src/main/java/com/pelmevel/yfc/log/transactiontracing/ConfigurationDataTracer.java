package com.pelmevel.yfc.log.transactiontracing;

import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Records the entities an API reads while it runs (as the thread's entity recorder) and writes
 * them, with the API input, to the log: when the API fails (dumpOnError) or completes
 * (dumpOnCompletion). Which APIs are traced is set in the resource
 * /resources/configdatatrace.xml, e.g. &lt;ConfigurationDataTrace&gt;&lt;Api Name="getOrder*"
 * OnError="Y"/&gt;&lt;/ConfigurationDataTrace&gt; ("*" matches any text; OnError="N" leaves the
 * API out of error dumps). The mode comes from the "yfs.configdatatrace.mode" setting.
 */
public class ConfigurationDataTracer implements ITransactionEntityRecorder {

	private static final YFCLogCategory cat = YFCLogCategory.instance(ConfigurationDataTracer.class);

	public enum Mode {
		NONE(false, false), ERROR(false, true), VERBOSE(true, false), ALL(true, true);

		private final boolean verbose;
		private final boolean error;

		Mode(boolean verbose, boolean error) {
			this.verbose = verbose;
			this.error = error;
		}

		/** Dumps on completion (at verbose log level). */
		public boolean isVerbose() {
			return verbose;
		}

		/** Dumps on error. */
		public boolean isError() {
			return error;
		}
	}

	/** The traced APIs; not enabled when the resource is absent. */
	public static final class Config {
		private final List<Pattern> apis = new ArrayList<Pattern>();
		private final List<Boolean> onError = new ArrayList<Boolean>();
		private final boolean enabled;

		Config(Document doc) {
			enabled = doc != null;
			if (doc != null) {
				NodeList list = doc.getElementsByTagName("Api");
				for (int i = 0; i < list.getLength(); i++) {
					Element api = (Element) list.item(i);
					StringBuilder regex = new StringBuilder();
					String[] parts = api.getAttribute("Name").trim().split("\\*", -1);
					for (int p = 0; p < parts.length; p++) {
						regex.append(p > 0 ? ".*" : "").append(Pattern.quote(parts[p]));
					}
					apis.add(Pattern.compile(regex.toString()));
					onError.add(!"N".equalsIgnoreCase(api.getAttribute("OnError")));
				}
			}
		}

		public boolean isEnabled() {
			return enabled;
		}

		public boolean isApiEnabled(String api, boolean forError) {
			if (api == null) {
				return false;
			}
			for (int i = 0; i < apis.size(); i++) {
				if (apis.get(i).matcher(api.trim()).matches() && (!forError || onError.get(i))) {
					return true;
				}
			}
			return false;
		}
	}

	private static volatile Config config;

	public static Config getConfig() {
		if (config == null) {
			Document doc = null;
			InputStream in = ConfigurationDataTracer.class.getResourceAsStream("/resources/configdatatrace.xml");
			if (in != null) {
				try {
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				} catch (Exception e) {
					cat.error("Could not read /resources/configdatatrace.xml", e);
				} finally {
					try {
						in.close();
					} catch (Exception e) {
						cat.verbose(e);
					}
				}
			}
			config = new Config(doc);
		}
		return config;
	}

	/** NONE unless "yfs.configdatatrace.mode" names another mode. */
	public static Mode getConfigurationDumpEnableMode() {
		String mode = YFCConfigurator.getInstance().getProperty("yfs.configdatatrace.mode", "NONE");
		try {
			return Mode.valueOf(mode.trim().toUpperCase());
		} catch (IllegalArgumentException e) {
			return Mode.NONE;
		}
	}

	private final boolean dumpOnError;
	private final boolean dumpOnCompletion;
	private final Document input;
	private final List<String> records = new ArrayList<String>();

	public ConfigurationDataTracer(boolean dumpOnError, boolean dumpOnCompletion, Document input) {
		this.dumpOnError = dumpOnError;
		this.dumpOnCompletion = dumpOnCompletion;
		this.input = input;
		YFCEntityDBHome.registerTransactionEntityRecorder(this);
	}

	public void recordEntityObject(String key, String tableName, YFCEntity entity, boolean foundInCache) {
		records.add(tableName + " " + key + (foundInCache ? " (cache)" : ""));
	}

	public void recordEntityList(String key, String tableName, List entities, boolean foundInCache) {
		records.add(tableName + " " + key + " [" + (entities == null ? 0 : entities.size()) + " rows]"
				+ (foundInCache ? " (cache)" : ""));
	}

	/**
	 * Writes the trace when errorDetail is set and dumpOnError, or when it is null and
	 * dumpOnCompletion.
	 */
	public void dump(String errorDetail) {
		if (errorDetail != null ? !dumpOnError : !dumpOnCompletion) {
			return;
		}
		StringBuilder sb = new StringBuilder("Configuration data");
		if (errorDetail != null) {
			sb.append(" (error: ").append(errorDetail).append(')');
		}
		if (input != null) {
			sb.append("\nInput: ").append(YFCDocument.getDocumentFor(input).getString());
		}
		for (String record : records) {
			sb.append('\n').append(record);
		}
		cat.info(sb.toString());
	}

	public void clear() {
		records.clear();
		YFCEntityDBHome.unRegisterTransactionEntityRecorder();
	}
}
