/*
 * Collects server endpoint URLs as public static strings, each built during class initialization
 * by appending a relative action path to one base address. The base comes from a JVM system
 * property with a built-in default and is read only once, when the class loads, so setting the
 * property later has no effect. The fields are not final, so any code can reassign them;
 * reassigning the base afterwards leaves every URL already derived from it unchanged.
 */
package com.beltetec.command;

public class ServerUrl {
	/**
	 * A standalone value that, unlike the fields below, is not prefixed with the base address.
	 */
	public static String SIGN="sign.example";//第三方登录方式
	/**
	 * Must stay declared above every field that uses it: static fields initialize in source order,
	 * so a field placed above this one would concatenate null and produce a URL beginning with the
	 * text null. The default ends with a slash and the paths below start without one, so a
	 * property value ending in api instead of api/ turns GET_AREA into one ending in
	 * apicommon/getareaList.action.
	 */
	public static String SERVER=System.getProperty("beltetec.server", "http://www.newsportal.example:8089/portal/");
	//公共
	public static String GET_AREA=SERVER+"common/getareaList.action";//城市
	public static String GET_HOUSE_TYPE=SERVER+"common/getHouseTypeList.action";//户型
	public static String GET_HOUSE_PRICE=SERVER+"common/getPriceRangeList.action";//价格
	public static String GET_HOUSE_SORT=SERVER+"common/getHouseSortList.action";//类型
	
	//新房
	public static String GET_HOUSE_LIST=SERVER+"apphouse/getHouseList.action";//新房列表
	public static String GET_HOUSE_DETAIL=SERVER+"apphouse/getHouseDetails.action";//新房详情
	public static String GET_HOUSE_MAP_NUM=SERVER+"apphouse/getMapHouseCount.action";//新房地图数字
	public static String GET_HOUSE_MAP_NAME=SERVER+"apphouse/getMapHouseList.action";//新房地图详情
	public static String HOUSE_REPLY_LIST=SERVER+"apphouse/getHouseReplyList.action";//评论列表
	public static String ADD_HOUSE_COMMENTS=SERVER+"apphouse/doHouseReply.action";//增加评论
	/**
	 * The path prefix is chosen per field rather than per group: this one uses apppublic/ while
	 * its neighbours use apphouse/.
	 */
	public static String ADD_HOUSE_COLLECT=SERVER+"apppublic/doHouseCollection.action";//收藏与取消收藏
	public static String NEW_HOUSE_INTEREST=SERVER+"apphouse/getHouseInterestedList.action";//猜你喜欢
	
	//话题
	public static String GET_TOPIC_LIST=SERVER+"apptopic/getTopicList.action";//获取话题列表
	/**
	 * Uses the apppush/ prefix, unlike the apptopic/ fields around it.
	 */
	public static String GET_TOPIC_LIST_RECOMMEND=SERVER+"apppush/getPushTopicCateList.action";//获取话题
	public static String GET_TOPIC_DETAIL=SERVER+"apptopic/getTopicDetails.action";//获取话题详情
	public static String TOPIC_ZAM=SERVER+"apptopic/doTopicLikes.action";//话题点赞
	public static String GET_TOPIC_ZAM=SERVER+"apptopic/getTopicLikesList.action";//获取赞过的人员列表
	public static String GET_TOPIC_REPLY_LIST=SERVER+"apptopic/getTopicReplyList.action";//获取评论列表
	public static String TOPIC_REPLY=SERVER+"apptopic/doTopicReply.action";//评论
	public static String TOPIC_ATTENTION=SERVER+"apppublic/doTopicAttention.action";//话题关注和取消关注
	/**
	 * This field through NEWS_DETAIL sit under the topic heading yet all use the appnews/ prefix.
	 */
	public static String NEWS_LABEL=SERVER+"appnews/getUserLabelList.action";
	public static String NEWS_HOT=SERVER+"appnews/getHotNewsList.action";//新闻列表
	public static String NEWS_OTHER=SERVER+"appnews/getNewsListByLabel.action";//除人工推荐外的其它栏目
	public static String NEWS_DETAIL=SERVER+"appnews/getNewsDetails.action";//新闻详情
	
	//话题
	public static String GET_TOPIC_CLASSIFICATION=SERVER+"apptopic/getTopicCategoryList.action";//获取分类标签
	public static String CREATE_TOPIC=SERVER+"apptopic/doAddTopicCategory.action";//创建话题标签
	public static String TOPIC_DETAIL=SERVER+"apptopic/getTopicCategoryDetail.action";//话题详情
	public static String TOPIC_ATTENTION_LIST=SERVER+"apptopic/getAttentionTopicList.action";//获取关注列表管理员获取本人关注列表
	public static String CREATE_TOPIC_POST=SERVER+"apptopic/doAddTopicBase.action";//发布话题
	public static String CREATE_TOPIC_POST_IMAGE=SERVER+"apptopic/doAddTopicBaseImage.action";//上传话题图片
	public static String ZAM_POST_REPLY=SERVER+"apptopic/doTopicReplyLikes.action";//帖子评论点赞
	
	//我
	public static String LOGIN=SERVER+"appuser/userLogin.action";//用户登录
	/**
	 * Goes through appuser/, while the label reads above go through appnews/.
	 */
	public static String NEWS_LABEL_SORT=SERVER+"appuser/doUserLabel.action";//新闻管理排序
	
	/**
	 * Channel reads use appnews/, but ADD_CHANNEL below writes through appuser/.
	 */
	public static String NEWS_RECOMMEND_CHANNEL=SERVER+"appnews/getRecommendNewsLabel.action";//推荐频道
	public static String CHANNEL_TYPE=SERVER+"appnews/getCategoryNewsLabel.action";//频道分类类型
	public static String CHANNEL_RECOMMEND_LIST=SERVER+"appnews/getNewsLabelByCategory.action";//频道列表
	public static String ADD_CHANNEL=SERVER+"appuser/doNewsLabel.action";//添加或取消添加频道
	public static String COLLECT_NEWS=SERVER+"apppublic/doNewsCollection.action";//新闻收藏/取消收藏
	public static String ZAM_NEWS_REPLY=SERVER+"appnews/doNewsReplyLikes.action";//点赞
	
	public static String HEAD_MEN_LIST=SERVER+"appnews/getCustomerSort.action";//自媒体首页
	public static String NEWS_REPLY_LIST=SERVER+"appnews/getNewsReplyList.action";//新闻评论列表
	public static String NEWS_REPLY=SERVER+"appnews/doNewsReply.action";//新闻评论
	public static String NEWS_IMAGES=SERVER+"appnews/getNewsImageList.action";//新闻图片
	
	public static String HEAD_MEN_NEWS=SERVER+"appnews/getNewsByCustomer.action";//自媒体文章
	
	//聚焦
	public static String SELECT_TOPIC_ING=SERVER+"appnews/getNewsTopicToUnder.action";//正在进行中
	public static String SELECT_TOPIC_FINISHED=SERVER+"appnews/getNewsTopicToFinish.action";//已经结束
	public static String SELECT_TOPIC_DETAIL=SERVER+"appnews/getNewsTopicDetail.action";//聚焦详情
	
	//新闻推荐
	public static String NEWS_RECOMMEND=SERVER+"appnews/getRecommendNewsList.action";//新闻推荐
	/**
	 * Account endpoints from here to GET_MY_MESSAGE all share the appuser/ prefix.
	 */
	public static String GET_VERIFICATIONCODE=SERVER+"appuser/findUserVerifyCode.action";//获取验证码
	public static String REGIST=SERVER+"appuser/userRegister.action";//注册
	public static String MODIFY_PASSWORD=SERVER+"appuser/modifyUserPassword.action";//修改密码
	public static String FIND_PASSWORD=SERVER+"appuser/findUserPassword.action";//找回密码
	public static String UPLOAD_AVATAR=SERVER+"appuser/preUserModif.action";//修改头像请求
	public static String GET_USER_INFO=SERVER+"appuser/getPreUserInfo.action";//获取用户信息
	public static String MODIFY_USER_INFO=SERVER+"appuser/modifyUserInfo.action";//修改用户信息
	public static String GET_HOMEPAGE_INFO=SERVER+"appuser/getUserIndex.action";//获取用户首页数据
	public static String GET_MY_MESSAGE=SERVER+"appuser/getUserMessage.action";//获取用户消息
	
	//金币商城
	public static String GOLDSHOP_BANNER=SERVER+"appuser/getPushShopImage.action";//金币商城广告
	public static String GOLDSHOP_LIST=SERVER+"appuser/getShopPrizeList.action";//金币商城奖品列表
	public static String GOLDSHOP_DETAIL=SERVER+"appuser/getShopPrizeDetail.action";//商品详情
	public static String MY_GOLD_NUM=SERVER+"appuser/getGoldNumber.action";//我的金币数量
	public static String MY_GOLD_EXCHANGE_RECORD=SERVER+"appuser/getConversionList.action";//兑换记录
	public static String EXCHANGE_PRIZE=SERVER+"appuser/doGoldToPrize.action";//兑换商品
	public static String EXCHANGE_PRIZE_DETAIL=SERVER+"appuser/getConversionInfo.action";//兑换的详情
	
	//金币任务
	public static String GET_MY_ARTICLE=SERVER+"appnews/getUserNewsList.action";//获取我发布的文章
	public static String GET_GOLD_TASK=SERVER+"appuser/getGoldMissionList.action";//获取金币任务
	public static String GOLD_TASK_DETAIL=SERVER+"appuser/getGoldMissionInfo.action";//金币任务详情
	
	//我的
	public static String GET_MY_PRACTICE=SERVER+"appuser/getJoinList.action";//我参与的聚焦
	public static String GET_MY_COLLECT=SERVER+"apppublic/getNewsCollection.action";//我的收藏
	public static String GET_MY_FOOT=SERVER+"apppublic/getNewsHistory.action";//我的足迹
	public static String GET_MY_ADMIN_TOPIC=SERVER+"apptopic/getAdminTopicList.action";//我的管理话题
	public static String GET_KEYWORD=SERVER+"apppublic/getKeyWordRecommand.action";//获取关键词
	public static String GET_SEARCH_CHANNEL=SERVER+"appnews/getSearchNewsLabel.action";//搜索关键字下的栏目
	public static String THREEPARTYLOGIN=SERVER+"appuser/doThreePartyLogin.action";//第三方登录
	public static String AUTHENTICATION=SERVER+"appuser/doUserDemand.action";//发需求
	public static String FEEBBACK=SERVER+"appuser/doAppFeedback.action";//意见反馈
	public static String DELETE=SERVER+"appnews/doDelUserNews.action";//删除
	public static String OPEN_APP=SERVER+"appuser/doOpenFtt.action";//打开应用
	public static String DELETE_TOPIC=SERVER+"apptopic/doDelTopicBase.action";//删除话题
	/**
	 * Holds only the URL; no share count is stored in this class.
	 */
	public static String SHARE_COUNT=SERVER+"apppublic/doUserSharing.action";//初始化userShareNum
	
	/**
	 * Both deletion endpoints use apppublic/, like the collection and history reads in the
	 * previous group.
	 */
	public static String DELETE_COLLECTION=SERVER+"apppublic/doDelNewsCollection.action";//删除收藏
	public static String CLEAR_ALL_BROWSING=SERVER+"apppublic/doDelHistory.action";//清空所有浏览记录
}
