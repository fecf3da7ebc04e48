/*
 * Builds every server URL the app fetches or opens. Cache URLs join a fixed base, the result of
 * Data.getLanguage() as a path segment and a JSON file name that often contains an id. Because the
 * language is read on each call, a language change affects every URL built afterwards. The Net
 * classes pass these URLs to NetworkExecutor. Gate and on-air URLs have no language segment and
 * carry the station id as a query value, the help URL is fixed, and the two share links URL-encode
 * station fields.
 */
package network;

import android.net.Uri;

import data.StationDTO;

import main.Data;

public class Network {

	/**
	 * Full station list, read by NetMediaFull from its "media" array.
	 */
	public static String getMediaList() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist.json";
	}

	/**
	 * Search variant of the station list, read by NetMediaListSearch.
	 */
	public static String getMediaSearchList() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist_search.json";
	}

	/**
	 * Returns the same string as getNewStations, as both name medialist_new.json.
	 */
	public static String getMediaListNew() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist_new.json";
	}

	/**
	 * The id sits between "country_" and "_regions", so 1, the only value NetCountryRegion passes,
	 * gives country_1_regions.json.
	 */
	public static String getCountryRegion(int countryId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/country_" + countryId + "_regions.json";
	}

	public static String getRegions() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/regions.json";
	}

	/**
	 * For example, regionId 7 gives region_7_cities.json.
	 */
	public static String getRegionCities(int regionId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/region_" + regionId + "_cities.json";
	}

	/**
	 * The id follows the prefix with no separator, so regionId 12 gives medialist_regionID12.json.
	 */
	public static String getRegionStations(int regionId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist_regionID" + regionId + ".json";
	}

	/**
	 * Same region file naming with a ByCity prefix, read as sections by NetRegionByCityStations.
	 */
	public static String getRegionStationsByCity(int regionId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialistByCity_regionID" + regionId + ".json";
	}

	/**
	 * Same region file naming with a ByGenre prefix, read as sections by NetRegionByGenreStations.
	 */
	public static String getRegionStationsByGenre(int regionId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialistByGenre_regionID" + regionId + ".json";
	}

	/**
	 * For example, regionId 3 gives medialistTop_regionID3.json, read by NetRegionTop.
	 */
	public static String getRegionTop(int regionId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialistTop_regionID" + regionId + ".json";
	}

	/**
	 * For example, cityId 9 gives medialist_cityID9.json, also used once per city by
	 * NetRegionCitiesStations.
	 */
	public static String getCityStations(int cityId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist_cityID" + cityId + ".json";
	}

	public static String getCities() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/cities.json";
	}

	public static String getCategories() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/categories.json";
	}

	/**
	 * For example, categoryId 4 gives categorytags_4.json.
	 */
	public static String getCategoryTags(int categoryId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/categorytags_" + categoryId + ".json";
	}
	
	/**
	 * The id is appended directly, so categoryId 4 gives medialist_categoryID4.json.
	 */
	public static String getCategoryStations(int categoryId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist_categoryID" + categoryId + ".json";
	}

	public static String getCategoryStationsByCity(int categoryId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialistByCity_categoryID" + categoryId + ".json";
	}

	public static String getCategoryStationsByGenre(int categoryId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialistByGenre_categoryID" + categoryId + ".json";
	}

	public static String getCategoryTop(int categoryId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialistTop_categoryID" + categoryId + ".json";
	}

	public static String getNetworkStations(int networkId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist_networkID" + networkId + ".json";
	}

	/**
	 * The station id becomes the file name under media/, so 42 gives media/42.json.
	 */
	public static String getStationInfo(int stationId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/media/" + stationId + ".json";
	}

	/**
	 * The station id becomes the file name under related/, so 42 gives related/42.json.
	 */
	public static String getRelated(int stationId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/related/" + stationId + ".json";
	}

	public static String getNewStations() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist_new.json";
	}

	public static String getTop20Stations() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialist_top20.json";
	}

	public static String getTopTrending() {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/medialistTop_trending.json";
	}

	/**
	 * The station id becomes the file name under live/.
	 */
	public static String getLiveUrls(int stationId) {
		return "http://stations.example/cache/1/" + Data.getLanguage() + "/live/" + stationId + ".json";
	}

	/**
	 * No language segment, and the station id is the stationID query value.
	 */
	public static String getSendEmailURL(int stationId) {
		return "http://stations.example/gate/email.asp?stationID=" + stationId;
	}

	/**
	 * error is appended as a decimal long, so a negative value keeps its minus sign.
	 */
	public static String getErrorReportURL(int stationId, long error) {
		return "http://stations.example/gate/report.asp?stationID=" + stationId + "&error=" + error;
	}

	/**
	 * Uses HTTPS and a separate on-air host, unlike the other station URLs.
	 */
	public static String getWhatsOnURL(int stationId) {
		return "https://onair.stations.example/now.asp?stationID=" + stationId;
	}

	/**
	 * Builds a share dialog link from the station logo, name and undertext, plus
	 * Data.getPlayNow(), each URL-encoded.
	 */
	public static String getFacebookShareURL(StationDTO station) {
		// Each field is encoded on its own, so an ampersand or space in a station name stays
		// inside its own query value.
		return "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&picture=" + Uri.encode(station.getLogo()) + "&name=" + Uri.encode(station.name)
				+ "&caption=" + Uri.encode(station.undertext) + "&description=" + Uri.encode(Data.getPlayNow()) + "&redirect_uri=http://www.gigya.com/";
	}

	/**
	 * The tweet text is the station name, a space, then Data.getPlayNow(), URL-encoded.
	 */
	public static String getTwitterShareURL(StationDTO station) {
		// Joining before encoding puts the space inside one value as %20, so a name of Jazz gives
		// Jazz%20 followed by the encoded play-now text.
		return "https://twitter.com/intent/tweet?&text=" + Uri.encode(station.name + " " + Data.getPlayNow());
	}

	/**
	 * A fixed help page that does not depend on the language.
	 */
	public static String getHelpURL() {
		return "http://help.stations.example/";
	}

}
