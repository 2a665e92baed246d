package com.library.net.bean;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * Ad code ids (ad/getByConfigGomore: {"<section>": {"<key>": "<code id>"}}, read by ad.AdConfig) or
 * picture-ad placements (ad/getPhotoAds: {"<key>": PicParamsBean}, read by ad.AdPlacementUtil).
 */
public class TaskIdsBack extends LinkedHashMap<String, JsonElement> {
}
