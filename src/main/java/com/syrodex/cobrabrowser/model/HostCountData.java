/*
 * Holds capture counts, like and dislike counts and grades for one URL, its host and its root
 * domain, with every value kept as a string. An instance is built either from three known values
 * or from a JSON object whose keys the second constructor reads one by one. Afterwards only the
 * URL, host and root-domain like and dislike counts can be replaced through setters. The grade and
 * capture figures stay as they were when the object was built.
 */
package com.syrodex.cobrabrowser.model;

import org.json.JSONObject;

public class HostCountData {
    private String url;
    /**
     * Filled from the capture_host_count key in the JSON constructor.
     */
    private String hostCount;
    /**
     * Filled from the capture_full_url_count key, not from a key named count.
     */
    private String count;
    private String urlLikeCount;
    private String urlDislikeCount;
    private String hostLikeCount;
    private String hostDislikeCount;
    private String totalUrlGrade;
    private String totalHostGrade;
    private String rootDomain;
    private String rootDomainCaptureCount;
    private String rootDomainLikeCount;
    private String rootDomainDislikeCount;
    public String getUrl() {
        return url;
    }

    public String getHostCount() {
        return hostCount;
    }

    public String getCount() {
        return count;
    }

    public String getUrlLikeCount() {
        return urlLikeCount;
    }

    public String getUrlDislikeCount() {
        return urlDislikeCount;
    }

    public String getHostLikeCount() {
        return hostLikeCount;
    }

    public String getHostDislikeCount() {
        return hostDislikeCount;
    }

    public String getTotalHostGrade() {
        return totalHostGrade;
    }

    public String getTotalUrlGrade() {
        return totalUrlGrade;
    }

    public String getRootDomain() {
        return rootDomain;
    }

    public String getRootDomainCaptureCount() {
        return rootDomainCaptureCount;
    }

    public String getRootDomainLikeCount() {
        return rootDomainLikeCount;
    }

    public String getRootDomainDislikeCount() {
        return rootDomainDislikeCount;
    }

    /**
     * The like and dislike counts are the only fields with setters, so a caller can update them in
     * place without rebuilding the object.
     */
    public void setUrlLikeCount(String urlLikeCount) {
        this.urlLikeCount = urlLikeCount;
    }

    public void setUrlDislikeCount(String urlDislikeCount) {
        this.urlDislikeCount = urlDislikeCount;
    }

    public void setHostLikeCount(String hostLikeCount) {
        this.hostLikeCount = hostLikeCount;
    }

    public void setHostDislikeCount(String hostDislikeCount) {
        this.hostDislikeCount = hostDislikeCount;
    }

    public void setRootDomainLikeCount(String rootDomainLikeCount) {
        this.rootDomainLikeCount = rootDomainLikeCount;
    }

    public void setRootDomainDislikeCount(String rootDomainDislikeCount) {
        this.rootDomainDislikeCount = rootDomainDislikeCount;
    }

    /**
     * Sets only the URL and the two capture counts. Every like, dislike, grade and root-domain
     * field stays null.
     */
    public HostCountData(String url, String hostCount, String count) {
        this.url = url;
        this.hostCount = hostCount;
        this.count = count;
    }

    /**
     * The URL comes from the argument, not from the JSON. Each key is copied only when isNull is
     * false, which in org.json covers both an absent key and an explicit JSON null. Such fields
     * stay null rather than becoming empty strings.
     */
    public HostCountData(String url, JSONObject jsonObject) {
        // All reads run in order inside one try. If a read throws, the fields assigned before it
        // keep their values and the ones after it stay null. The constructor still returns
        // normally after printing the stack trace.
        try{
            this.url = url;
            if(!jsonObject.isNull("capture_host_count"))
                hostCount = jsonObject.getString("capture_host_count");
            if(!jsonObject.isNull("capture_full_url_count"))
                count = jsonObject.getString("capture_full_url_count");
            if(!jsonObject.isNull("url_like_count")) {
                urlLikeCount = jsonObject.getString("url_like_count");
            }
            if(!jsonObject.isNull("url_dislike_count")) {
                urlDislikeCount = jsonObject.getString("url_dislike_count");
            }
            if(!jsonObject.isNull("host_like_count")) {
                hostLikeCount = jsonObject.getString("host_like_count");
            }
            if(!jsonObject.isNull("host_dislike_count")) {
                hostDislikeCount = jsonObject.getString("host_dislike_count");
            }

            if(!jsonObject.isNull("total_url_grade"))
                totalUrlGrade = jsonObject.getString("total_url_grade");
            if(!jsonObject.isNull("total_host_grade"))
                totalHostGrade = jsonObject.getString("total_host_grade");
            if(!jsonObject.isNull("root_domain"))
                rootDomain = jsonObject.getString("root_domain");
            if(!jsonObject.isNull("root_domain_capture_count"))
                rootDomainCaptureCount = jsonObject.getString("root_domain_capture_count");
            if(!jsonObject.isNull("root_domain_like_count")) {
                rootDomainLikeCount = jsonObject.getString("root_domain_like_count");
            }
            if(!jsonObject.isNull("root_domain_dislike_count")) {
                rootDomainDislikeCount = jsonObject.getString("root_domain_dislike_count");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
