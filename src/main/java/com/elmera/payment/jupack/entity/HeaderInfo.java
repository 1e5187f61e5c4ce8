package com.elmera.payment.jupack.entity;

/**
 * 首页头部轮播页: a page name and the url it opens.
 */
public class HeaderInfo {
	private String name;
	private String url;

	public HeaderInfo(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
