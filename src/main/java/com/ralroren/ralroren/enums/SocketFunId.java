package com.ralroren.ralroren.enums;

/**
 * 
 * socket id 的定义
 * 
 * 
 * 
 */
public enum SocketFunId {
	/** !!!!请及时与后台保持同步!!!!-----start */
	/** 定义 客户端 公共消息方法ID */
	/** 版本升级 */
	SYSTEM_VERSION(1101),
	/** 系统信息(目前没使用) */
	SYSTEM_ACTIVITY(1102),

	/** 定义 用户 订单操作方法ID */
	/** 提醒支付 */
	USER_ORDER_REMIND_PAY(2101),
	/** 已接单 */
	USER_ORDER_ACCEPT(2102),
	/** 拒绝接单 */
	USER_ORDER_REFUSE(2103),
	/** 提醒评价 */
	USER_ORDER_REMIND_COMMENT(2104),

	/** 定义 用户 提问操作方法ID */
	/** 提问有新回复 */
	USER_WENDA_REMIND_REPLY(2201),

	/** 定义 用户 及时聊操作方法 */
	/** 即时聊 提醒支付 */
	USER_IM_REMIND_PAY(2301),

	/** 定义 用户 新的爸麦糖 */
	USER_BAMAITANG_NEW(2401),

	/** 定义 用户 获取优惠券 */
	USER_VOUCHER_GET(2501),

	/** 定义 用户 私人医生首页操作方法 */
	/** 用户私人医生团队首项修改 */
	USER_DOCTOR_HOME(2601),

	/** 定义 医生 订单操作方法ID */
	/** 医生通知已支付 */
	DOCTOR_ORDER_REMIND_PAYED(3101),
	/** 医生通知已评价 */
	DOCTOR_ORDER_REMIND_COMMENTED(3102),

	/** 定义 医生 提问、私人医生操作方法ID */
	/** 题问回复后用户反应通知 */
	DOCTOR_WENDA_REMIND_REPLY(3201),
	/** 付费聊登入房间通知 */
	DOCTOR_IM_REMIND_PAY(3301),
	/** 私人医生关注 */
	DOCTOR_FOLLOWED_REMIND_COUNT(3401),
	/** 私人医生加号待处理通知 */
	DOCTOR_JIAHAO_REMIND_ONHAND(3501),
	/** 牌照与相关 */
	DOCTOR_CASH_REMIND(3601),

	/** 医生用户自动关闭提问 **/
	DOCTOR_WENDA_WENDA_SETTLE(3202),

	/** 用户超时没有接受私人医生的心灵充电临时房间 */
	DOCTOR_WENDA_IM_OFF(3203),

	/**
	 * <pre>
	 * （积分）引用于 私人医生零积分退款后，点击重新提问的
	 * activity间传递的参数
	 * </pre>
	 */
	DOCTOR_WENDA_ASK_AGAIN(3204),
	/** !!!!请及时与后台保持同步!!!!-----end */

	DEFALUT(0);
	/**
	 * Numbers must stay unique. The lookup returns the first match in declaration order, so a
	 * duplicate would hide the later constant.
	 */
	private final int num;

	public int getNum() {
		return num;
	}

	SocketFunId(int num) {
		this.num = num;
	}

	/**
	 * Any unmatched number, including ids the client does not yet know, falls back to DEFALUT (0)
	 * instead of throwing.
	 */
	public static SocketFunId getSocketFunId(int num) {
		for (SocketFunId sfi : SocketFunId.values()) {
			if (sfi.getNum() == num) {
				return sfi;
			}
		}
		return SocketFunId.DEFALUT;
	}
}
