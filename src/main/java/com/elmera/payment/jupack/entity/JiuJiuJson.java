package com.elmera.payment.jupack.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.util.List;

public class JiuJiuJson {


    public List<JiuJiuItem> list;

    public static class JiuJiuItem {
        /**
         * num_iid is the xUtils primary key; saving two items with the same id keeps only one row.
         */
        @Id
        public String num_iid; //商品数字id
        public String title; //商品标题
        /**
         * Prices here are doubles, unlike the long amounts used by the other classes in this
         * package.
         */
        public double now_price; //现价
        public String show_time; //开始时间
        public double origin_price; //原价
        public String start_discount; //几折抢购
        public String deal_num; //当前抢购数量
        public String qiangpai; //排队数量
        public String pic_url; //商品主图	大
        public int is_onsale; //是否正在抢	0=还没开始，1=抢购中
        public int is_vip_price; //是否VIP商品	0=共享购，1=会员特惠，2=真品特卖，3=小样特惠，4=闪品专卖
        public double discount; //改价格是否比原价低
        public String rp_type; //红包类型
        public int ling_value; //领取的红包
        public int is_buy_sale; //可否购买
        public int total_hate_number; //总差评数
        public int total_love_number; //总好评数

        @Override
        public String toString() {
            return "JiuJiuItem [title=" + title + "]";
        }

    }
}
