/*
 * Catalog holds one wallpaper category: an id, a display name, a description, a group name, an
 * optional URL and a sort order. It is built either from server JSON or from five built-in
 * factories that read string resources. Its group string is what getTitle returns, so the
 * sectioned adapters group catalogs by it, and getOrder decides where that section sorts. buildUrl
 * matches the description against the built-in names to choose an endpoint, and it fills the
 * shared params map that callers read through getParams after the call. Catalogs compare by
 * descending id and are equal when id, name, description and group match.
 */
package com.dralerio.androidwallpaper.ui.support;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.dralerio.androidwallpaper.R;

/**
 * 分类信息，可以从JSON构建
 * 内部的字段不使用getter/setter
 * 
 */
public class Catalog implements SectionedItem {

	/**
	 * Stays -1 unless the full constructor or fromJson sets it.
	 */
	public int catalogId = -1;
	public String name = "";
	public String description = "";
	/**
	 * Group name; getTitle returns it, so SortedSectionAdapter puts catalogs with equal strings
	 * under one header.
	 */
	public String catalog = "";
	public String url = "";
	/**
	 * Becomes the section order: built-ins use -2 (system) and -1 (partner), and JSON catalogs
	 * default to 0, so -2 sections sort before -1, which sort before 0.
	 */
	public int order = 0;
	
	public Catalog() {

	}

	public Catalog(int catalogId, String name, String description,
			String category, String urlString, int order) {
		this.catalogId = catalogId;
		this.name = name;
		this.description = description;
		this.catalog = category;
		this.url = urlString;
		this.order = order;
	}

	/**
	 * The description is set equal to the name, which is what lets isHot, isNew and the other
	 * checks recognise a built-in catalog. The URL is left empty.
	 */
	private static final Catalog createBuiltIn(Context context, int categoryId,
			int nameResId, int categoryGroup, int order) {
		String name = context.getString(nameResId);
		String catalog = context.getString(categoryGroup);
		/*
		 * 内置的几个固定分类的描述设置为和名称一致
		 */
		return new Catalog(categoryId, name, name, catalog, "", order);
	}

	public static Catalog fromJson(JSONObject json) throws JSONException {
		Catalog category = new Catalog();
		// getInt and getString throw JSONException when "id", "name" or "catalog" is absent, which
		// fails the whole object.
		category.catalogId = json.getInt("id");

		category.name = json.getString("name");
		// The key is read exactly as spelled here; optString gives an empty string when it is
		// missing, so description is never null from this path.
		category.description = json.optString("desciption");

		category.catalog = json.getString("catalog");
		category.url = json.optString("url");
		category.order = json.optInt("order", 0);

		return category;
	}

	public static void fromJsonArray(List catalogs, JSONArray array)
			throws JSONException {
		int size = array.length();
		for (int c = 0; c < size; c++) {
			// An exception on one element stops the loop, but catalogs added before it stay in the
			// list.
			catalogs.add(fromJson(array.getJSONObject(c)));
		}
	}

	/**
	 * Random: id 0, system group, order -2.
	 */
	public static final Catalog randomCatalog(Context context) {
		return createBuiltIn(context, 0,
				R.string.catalog_category_random, R.string.catalog_group_system,
				-2);
	}

	/**
	 * Featured and partner both go in the partner group with order -1.
	 */
	public static final Catalog featuredCatalog(Context context) {
		return createBuiltIn(context,
				1,
				R.string.catalog_category_featured,
				R.string.catalog_group_partner, -1);
	}

	public static final Catalog partnerCatalog(Context context) {
		return createBuiltIn(context,
				2,
				R.string.catalog_category_partner,
				R.string.catalog_group_partner, -1);
	}

	public static final Catalog hotCatalog(Context context) {
		return createBuiltIn(context, 3,
				R.string.catalog_category_hot, R.string.catalog_group_system, -2);
	}

	public static final Catalog newCatalog(Context context) {
		return createBuiltIn(context, 4,
				R.string.catalog_category_new, R.string.catalog_group_system, -2);
	}

	public int compareWith(Catalog other) {

		// A larger id sorts first. For ids 3 and 4, compareWith returns 1 when this is 3 and other
		// is 4, so 4 comes before 3.
		return catalogId == other.catalogId ? 0 : catalogId < other.catalogId ? 1
				: -1;
	}

	@Override
	public String getTitle() {
		return catalog;
	}

	/**
	 * One map per catalog, overwritten by each buildUrl call and returned by reference from
	 * getParams.
	 */
	private final HashMap params = new HashMap();

	/**
	 * Only the endpoint is returned; the query values are left in the shared params map, which is
	 * cleared on every call. The description is matched against the built-in names, and featured
	 * or partner catalogs use the API endpoint.
	 */
	public String buildUrl(Context context, int page) {
		// Cleared so that keys from an earlier branch, such as "k" or "p", don't carry over into a
		// different kind of request.
		params.clear();

		String endPoint;
		// The first matching check wins. Hot is tested before new, featured, partner and random.
		if (isHot(context)) {
			// 热门的API
			params.put("o", "hot");
			params.put("a", "images");
			endPoint = "http://api.wallpaper-service.example/wallpaper/api.php";
		} else if (isNew(context)) {
			// 最新的API
			params.put("o", "new");
			params.put("a", "images");
			endPoint = "http://api.wallpaper-service.example/wallpaper/api.php";
		} else if (isFeatured(context) || isPartner(context)) {
			// 推荐和合作的API
			params.put("a", "images");
			endPoint = "http://api.wallpaper-service.example/wallpaper/api.php";
		} else if (isRandom(context)) {
			// 随机的API
			params.put("o", "rand");
			params.put("p", String.valueOf(page));
			// A fixed page size of 120 items per page.
			params.put("ps", String.valueOf(120));
			params.put("a", "images");
			endPoint = "http://api.wallpaper-service.example/wallpaper/api.php";
		} else {
			// 普通的API
			params.put("k", name);
			params.put("p", String.valueOf(page));
			params.put("ps", String.valueOf(120));
			params.put("a", "images");
			endPoint = TextUtils.isEmpty(url) ? "http://api.wallpaper-service.example/wallpaper/api.php"
					: url;
		}

		return endPoint;
	}

	public boolean isPartner(Context context) {
		return description
				.equalsIgnoreCase(context.getString(R.string.catalog_category_partner));

	}

	@Override
	public int getOrder() {
		return order;
	}

	public boolean isFeatured(Context context) {
		return description
				.equalsIgnoreCase(context.getString(R.string.catalog_category_featured));
	}

	public HashMap getParams() {
		return params;
	}

	public boolean isHot(Context context) {
		return description
				.equalsIgnoreCase(context.getString(R.string.catalog_category_hot));
	}

	@Override
	public int compareTo(Object o) {
		return compareWith((Catalog) o);
	}

	public boolean isDefault() {
		// True only for a non-empty description that starts with "default_".
		return !TextUtils.isEmpty(description) ? description.startsWith("default_") : false;
	}

	public boolean isNew(Context context) {
		return description
				.equalsIgnoreCase(context.getString(R.string.catalog_category_new));
	}

	public boolean isRandom(Context context) {
		return description
				.equalsIgnoreCase(context.getString(R.string.catalog_category_random));
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o != null && o instanceof Catalog) {
			Catalog c = (Catalog) o;
			// Neither url nor order is part of equality.
			ret = (catalogId == c.catalogId
					&& TextUtils.equals(name, c.name)
					&& TextUtils.equals(description, c.description) && TextUtils
						.equals(catalog, c.catalog));
		}
		return ret;
	}
	
	/**
	 * 当前Catalog是否需要显示出来
	 * 默认的随机分类隐藏
	 */
	public boolean isVisible(Context context){
		// Hides only a default catalog whose description is "default_" followed by the random
		// name, compared case-insensitively. For example, "default_Random" is hidden when the
		// resource reads "Random".
		return !(isDefault() && description.equalsIgnoreCase("default_"+context.getString(R.string.catalog_category_random)));
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(Catalog.class.getSimpleName() + " [");
		sb.append("id=").append(catalogId);
		sb.append(",name=").append(name);
		sb.append(",desciption=").append(description);
		sb.append(",catalog=").append(catalog);
		sb.append(",url=").append(url);
		sb.append("]");
		return sb.toString();
	}
}
