package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCLocale;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A console application (one per application id of the web application): the user, locale and
 * theme of a console session. The user is the session attribute CurrentUser (its Loginid and
 * Localecode), as the login puts it there; without it, the session attribute UserId.
 * <p>
 * The console's entities and their views are read from the class path resource
 * /template/ui/console/&lt;application id&gt;.xml: Console/Entity (ID, Name) elements holding
 * SearchView, ListView, DetailView and InnerPanel elements (see View, DetailView, InnerPanel),
 * and optionally SpecialAttributes and SearchTypes.
 */
public class UIApplication {
	/** Prints what the console configuration loads. */
	public static final boolean DBG = Boolean.getBoolean("yfc.ui.debug");

	/** Session attribute of the theme the user chose. */
	public static final String THEME_ATTRIBUTE = "YFC_THEME";

	private static final Map<String, UIApplication> instances = new HashMap<String, UIApplication>();

	private final String applicationId;
	private Map<String, Entity> entities;

	protected UIApplication(String applicationId) {
		this.applicationId = applicationId;
	}

	/** An entity of the console with its views, in the order of the configuration. */
	public static class Entity {
		private final YFCElement element;
		private final List<View> searchViews = new ArrayList<View>();
		private final List<View> listViews = new ArrayList<View>();
		private final List<DetailView> detailViews = new ArrayList<DetailView>();
		private final Map<String, YFCElement> innerPanels = new HashMap<String, YFCElement>();

		Entity(YFCElement e) {
			element = e;
			for (Iterator i = e.getChildren(); i.hasNext();) {
				YFCElement child = (YFCElement) i.next();
				String tag = child.getTagName();
				if ("SearchView".equals(tag))
					searchViews.add(view(new View(child)));
				else if ("ListView".equals(tag))
					listViews.add(view(new View(child)));
				else if ("DetailView".equals(tag))
					detailViews.add((DetailView) view(new DetailView(child)));
				else if ("InnerPanel".equals(tag))
					innerPanels.put(child.getAttribute("ID"), child);
			}
		}

		private View view(View v) {
			v.setEntity(getID());
			return v;
		}

		public String getID() {
			return element.getAttribute("ID");
		}

		public String getName() {
			return element.getAttribute("Name");
		}
	}

	public static synchronized UIApplication getInstance(String applicationId) {
		UIApplication app = instances.get(applicationId);
		if (app == null) {
			app = new UIApplication(applicationId);
			instances.put(applicationId, app);
		}
		return app;
	}

	public String getApplicationId() {
		return applicationId;
	}

	private synchronized Map<String, Entity> getEntities() {
		if (entities == null) {
			Map<String, Entity> m = new LinkedHashMap<String, Entity>();
			InputStream in = UIApplication.class.getResourceAsStream("/template/ui/console/" + applicationId + ".xml");
			if (in != null) {
				try {
					for (Iterator i = YFCDocument.parse(in).getDocumentElement().getChildren("Entity").iterator(); i.hasNext();) {
						Entity en = new Entity((YFCElement) i.next());
						m.put(en.getID(), en);
					}
				} catch (Exception e) {
					throw new YFCException(e);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			}
			entities = m;
			for (Entity en : m.values()) {
				for (DetailView dv : en.detailViews)
					dv.initialize(this, en.getID());
			}
		}
		return entities;
	}

	/** The entity of that ID, null when the console has none. */
	public Entity getEntity(String entity) {
		return entity == null ? null : getEntities().get(entity);
	}

	/** The SpecialAttributes element of the entity, null when none. */
	public YFCElement getSpecialAttributes(String entity) {
		Entity en = getEntity(entity);
		return en == null ? null : en.element.getChildElement("SpecialAttributes");
	}

	/** The SearchTypes element of the entity, null when none. */
	public YFCElement getSearchTypes(HttpServletRequest request, String entity) {
		Entity en = getEntity(entity);
		return en == null ? null : en.element.getChildElement("SearchTypes");
	}

	/**
	 * The search views of the entity that the request's user has permission for (a view's ID is its
	 * resource id); null when the user has none, or for an entity the console does not have.
	 */
	public List getSearchViews(HttpServletRequest request, String entity) {
		Entity en = getEntity(entity);
		return en == null ? null : permitted(request, en.searchViews);
	}

	public List getListViews(HttpServletRequest request, String entity) {
		Entity en = getEntity(entity);
		return en == null ? null : permitted(request, en.listViews);
	}

	public List getDetailViews(HttpServletRequest request, String entity) {
		Entity en = getEntity(entity);
		return en == null ? null : permitted(request, en.detailViews);
	}

	private static List permitted(HttpServletRequest request, List views) {
		List list = new ArrayList();
		for (Iterator i = views.iterator(); i.hasNext();) {
			View v = (View) i.next();
			if (Util.getInstance().hasPermission(request, v.getID()))
				list.add(v);
		}
		return list.isEmpty() ? null : list;
	}

	/** The first detail view (by priority) of the view group, in any entity; null when none. */
	public DetailView getDefaultDetailViewForGroup(HttpServletRequest request, String viewGroupID) {
		DetailView found = null;
		for (Entity en : getEntities().values()) {
			for (DetailView dv : en.detailViews) {
				if (YFCCommon.equals(viewGroupID, dv.getViewGroupID()) && (found == null || dv.getPriority() < found.getPriority()))
					found = dv;
			}
		}
		return found;
	}

	/** A new inner panel of the entity from its configuration, null when the entity has none of that ID. */
	public InnerPanel getInnerPanel(String entity, String id) {
		Entity en = getEntity(entity);
		YFCElement e = en == null ? null : en.innerPanels.get(id);
		if (e == null)
			return null;
		InnerPanel ip = new InnerPanel(e);
		ip.setEntity(entity);
		return ip;
	}

	private static YFCElement getCurrentUser(HttpSession session) {
		Object user = session == null ? null : session.getAttribute("CurrentUser");
		return user instanceof YFCElement ? (YFCElement) user : null;
	}

	public String getUserId(HttpSession session) {
		YFCElement user = getCurrentUser(session);
		if (user != null && !YFCCommon.isVoid(user.getAttribute("Loginid")))
			return user.getAttribute("Loginid");
		return session == null ? null : (String) session.getAttribute("UserId");
	}

	/** The locale code of the session's user; the default locale's when the user has none (null when no locale is loaded). */
	public String getLocaleCode(HttpSession session) {
		YFCElement user = getCurrentUser(session);
		String code = user == null ? null : user.getAttribute("Localecode");
		YFCLocale def = YFCLocale.getDefaultLocale();
		return YFCCommon.isVoid(code) ? (def == null ? null : def.getLocaleCode()) : code;
	}

	public YFCLocale getLocale(HttpSession session) {
		YFCLocale locale = YFCLocale.getYFCLocale(getLocaleCode(session));
		return locale == null ? YFCLocale.getDefaultLocale() : locale;
	}

	public void changeSessionLocale(HttpSession session, String localeCode, ServletContext ctx) {
		YFCElement user = getCurrentUser(session);
		if (user != null && !YFCCommon.isVoid(localeCode))
			user.setAttribute("Localecode", localeCode);
	}

	public void changeSessionTheme(HttpSession session, String theme, ServletContext ctx) {
		if (!YFCCommon.isVoid(theme))
			session.setAttribute(THEME_ATTRIBUTE, theme);
	}
}
