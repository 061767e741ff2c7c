package com.seldenia.tutor100.interfaces;

/** 列表“加载更多”行被点击（加载失败后重试） */
public interface OnLoadMoreListener {
	void onLoad();
}
