package com.elmera.payment.jupack.adapter;

/**
 * 首页广告条目: a drawable id with a title and a short text.
 */
public class GuanGao {
	public int pngId; // 图片资源id
	private String title; // 标题
	private String content; // 内容摘要

	public GuanGao(int pngId, String title, String content) {
		this.pngId = pngId;
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
