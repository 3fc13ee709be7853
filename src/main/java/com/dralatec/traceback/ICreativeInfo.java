/*
 * Collects an ad's creative URLs in seven groups (source, destination, final, image, end-card
 * image, icon and video), each with a single-URL adder and a list adder. It also takes a
 * CreativeType and renders everything as one JSONObject.
 */
package com.dralatec.traceback;

import java.util.List;

import org.json.JSONObject;

/**
 * The creative URLs and type of an ad.
 */
public interface ICreativeInfo {

    void addSourceUrl(String url);

    void addSourceUrlList(List<String> urls);

    void addDestUrl(String url);

    void addDestUrlList(List<String> urls);

    void addFinalUrl(String url);

    void addFinalUrlList(List<String> urls);

    void addImageUrl(String url);

    void addImageUrlList(List<String> urls);

    void addEndCardImageUrl(String url);

    void addEndCardImageUrlList(List<String> urls);

    void addIconUrl(String url);

    void addIconUrlList(List<String> urls);

    void addVideoUrl(String url);

    void addVideoUrlList(List<String> urls);

    void setCreativeType(Advertising.CreativeType type);

    JSONObject toJSONObject();
}
