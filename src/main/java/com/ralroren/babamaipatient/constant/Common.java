/*
 * Holds the server request URLs and the H5 page URLs as fixed strings, each built by joining a
 * base from Constants with a path. Changing a base in Constants moves every URL built on it. Only
 * the "/" separator is added here, so a base ending in a slash would give a double slash.
 */
package com.ralroren.babamaipatient.constant;

import com.ralroren.ralroren.base.Constants;

/**
 * 接口地址：URL_HEAD_1 + "/" + 小写的常量名；H5页面：URL_HEAD_2 + "/" + 小写的常量名 + ".html"
 */
public class Common {

    /**
     * Entries are sorted by constant name. Three of them do not follow the path rule from the
     * class comment; they are marked below.
     */
    public static final String ADDURL = Constants.URL_HEAD_1 + "/addurl";
    /**
     * Responses from this URL are parsed as AaDetailEntity, according to that class's comment.
     */
    public static final String ANSWERLIST = Constants.URL_HEAD_1 + "/answerlist";
    public static final String AREA_LIST_FORLINE = Constants.URL_HEAD_1 + "/area_list_forline";
    public static final String ASKQUESTION = Constants.URL_HEAD_1 + "/askquestion";
    public static final String BILLCOUPON = Constants.URL_HEAD_1 + "/billcoupon";
    public static final String CACHEMSGINDEX = Constants.URL_HEAD_1 + "/cachemsgindex";
    public static final String CACHEMSGINFOTURL = Constants.URL_HEAD_1 + "/cachemsginfoturl";
    public static final String CACHEMSGLISTURL = Constants.URL_HEAD_1 + "/cachemsglisturl";
    public static final String CHECKMEMBERLIST = Constants.URL_HEAD_1 + "/checkmemberlist";
    public static final String CLICKSUPPORT = Constants.URL_HEAD_1 + "/clicksupport";
    public static final String COMMENTORDER = Constants.URL_HEAD_1 + "/commentorder";
    public static final String COMPLETEREGINFO = Constants.URL_HEAD_1 + "/completereginfo";
    public static final String COUPONS_LIST = Constants.URL_HEAD_1 + "/coupons_list";
    public static final String DELPATIENT = Constants.URL_HEAD_1 + "/delpatient";
    public static final String DOCTORSERVICELIST = Constants.URL_HEAD_1 + "/doctorservicelist";
    public static final String DOCTOTLABEL = Constants.URL_HEAD_1 + "/doctotlabel";
    public static final String FEEDBACK = Constants.URL_HEAD_1 + "/feedback";
    public static final String FUTURE_7_CYCLELIST = Constants.URL_HEAD_1 + "/future_7_cyclelist";
    public static final String FUTURE_7_CYCLELIST_FUZHEN = Constants.URL_HEAD_1 + "/future_7_cyclelist_fuzhen";
    public static final String FUZHENPLUSNURL = Constants.URL_HEAD_1 + "/fuzhenplusnurl";
    public static final String GETDOCTORINFOBYID = Constants.URL_HEAD_1 + "/getdoctorinfobyid";
    public static final String GETINQUIRYINFOLIST = Constants.URL_HEAD_1 + "/getinquiryinfolist";
    public static final String GETQQBINDURL = Constants.URL_HEAD_1 + "/getqqbindurl";
    public static final String GETSUBINFOLIST = Constants.URL_HEAD_1 + "/getsubinfolist";
    /**
     * Exception to the naming rule: the path is "/user/center/patientlist", not the lowercased
     * constant name.
     */
    public static final String GETUSERMEMBER = Constants.URL_HEAD_1 + "/user/center/patientlist";
    public static final String GETWBBINDURL = Constants.URL_HEAD_1 + "/getwbbindurl";
    public static final String GETWXBINDURL = Constants.URL_HEAD_1 + "/getwxbindurl";
    public static final String GET_USERINFO_BY_TOKEN = Constants.URL_HEAD_1 + "/get_userinfo_by_token";
    public static final String HOSPITAL_LIST_PAGE = Constants.URL_HEAD_1 + "/hospital_list_page";
    /**
     * One of the URLs whose responses AskAnswerEntity describes, together with MYASKLIST and
     * NEWASKQUESTION.
     */
    public static final String HOTESTANSWER = Constants.URL_HEAD_1 + "/hotestanswer";
    public static final String IMSTATUS = Constants.URL_HEAD_1 + "/imstatus";
    public static final String INQUIRYORDERFORM = Constants.URL_HEAD_1 + "/inquiryorderform";
    /**
     * Exception to the naming rule: the path is "/user/wenzhen/fill", not "/inquiryurl".
     */
    public static final String INQUIRYURL = Constants.URL_HEAD_1 + "/user/wenzhen/fill";
    public static final String LIST110 = Constants.URL_HEAD_1 + "/list110";
    public static final String LOGININ = Constants.URL_HEAD_1 + "/loginin";
    public static final String LOGINOUT = Constants.URL_HEAD_1 + "/loginout";
    public static final String MEMBERDISEAHISTORYLIST = Constants.URL_HEAD_1 + "/memberdiseahistorylist";
    public static final String MYANSWERLIST = Constants.URL_HEAD_1 + "/myanswerlist";
    /**
     * Exception to the naming rule: the lowercased name sits under an extra "/wenda" segment.
     */
    public static final String MYASKLIST = Constants.URL_HEAD_1 + "/wenda/myasklist";
    public static final String MYFOLLOWEDLIST = Constants.URL_HEAD_1 + "/myfollowedlist";
    /**
     * Also parsed as AskAnswerEntity.
     */
    public static final String NEWASKQUESTION = Constants.URL_HEAD_1 + "/newaskquestion";
    public static final String ORDERCANCEL = Constants.URL_HEAD_1 + "/ordercancel";
    public static final String ORDERINFO = Constants.URL_HEAD_1 + "/orderinfo";
    public static final String PATIENT_DOCTOR_TOP_BASE_ALL = Constants.URL_HEAD_1 + "/patient_doctor_top_base_all";
    public static final String PLUSFUZHENORDERFORM = Constants.URL_HEAD_1 + "/plusfuzhenorderform";
    public static final String PLUSNURL = Constants.URL_HEAD_1 + "/plusnurl";
    public static final String PLUSORDERFORM = Constants.URL_HEAD_1 + "/plusorderform";
    public static final String QQBINDURL = Constants.URL_HEAD_1 + "/qqbindurl";
    public static final String QUESTIONREPLY = Constants.URL_HEAD_1 + "/questionreply";
    public static final String RECHARGE = Constants.URL_HEAD_1 + "/recharge";
    public static final String REGUSER = Constants.URL_HEAD_1 + "/reguser";
    public static final String SEARCHTAG = Constants.URL_HEAD_1 + "/searchtag";
    public static final String SEARCHTAGCOUNT = Constants.URL_HEAD_1 + "/searchtagcount";
    public static final String SELCMSARTICLEPAGELIST = Constants.URL_HEAD_1 + "/selcmsarticlepagelist";
    public static final String SELDEPARTMENTLIST = Constants.URL_HEAD_1 + "/seldepartmentlist";
    public static final String SELDOCTORTOPLISTLIST = Constants.URL_HEAD_1 + "/seldoctortoplistlist";
    public static final String SELDOCTORWENDABYID = Constants.URL_HEAD_1 + "/seldoctorwendabyid";
    public static final String SELHOMETOPPICLIST = Constants.URL_HEAD_1 + "/selhometoppiclist";
    public static final String SELHOMEWENDALIST = Constants.URL_HEAD_1 + "/selhomewendalist";
    public static final String SELSEARCHMENU = Constants.URL_HEAD_1 + "/selsearchmenu";
    public static final String SELSTARTPIC = Constants.URL_HEAD_1 + "/selstartpic";
    public static final String SEND = Constants.URL_HEAD_1 + "/send";
    public static final String SUBORDERFORM = Constants.URL_HEAD_1 + "/suborderform";
    public static final String SUBURL = Constants.URL_HEAD_1 + "/suburl";
    public static final String UPDATEPASSWORD = Constants.URL_HEAD_1 + "/updatepassword";
    public static final String UPDATEUSERINFO = Constants.URL_HEAD_1 + "/updateuserinfo";
    public static final String UPDPATIENT = Constants.URL_HEAD_1 + "/updpatient";
    public static final String VERIFYPHONENUM = Constants.URL_HEAD_1 + "/verifyphonenum";
    public static final String VERIFYPHONEURL = Constants.URL_HEAD_1 + "/verifyphoneurl";
    public static final String VERIFYURL = Constants.URL_HEAD_1 + "/verifyurl";
    public static final String VERSION = Constants.URL_HEAD_1 + "/version";
    public static final String WBBINDURL = Constants.URL_HEAD_1 + "/wbbindurl";
    public static final String WEINPAY = Constants.URL_HEAD_1 + "/weinpay";
    public static final String WXBINDURL = Constants.URL_HEAD_1 + "/wxbindurl";
    public static final String YUE_PAY = Constants.URL_HEAD_1 + "/yue_pay";
    public static final String ZANARTICLE = Constants.URL_HEAD_1 + "/zanarticle";
    public static final String ZHIFUBAOSIGN = Constants.URL_HEAD_1 + "/zhifubaosign";

    // H5页面
    public static final String BMTINDEX = Constants.URL_HEAD_2 + "/bmtindex.html";
    /**
     * The H5 pages all use the URL_HEAD_2 base and a ".html" suffix, unlike the request URLs
     * above.
     */
    public static final String COUPONINSTRUCTIONS = Constants.URL_HEAD_2 + "/couponinstructions.html";
    public static final String INSTRUCTIONS = Constants.URL_HEAD_2 + "/instructions.html";
    public static final String KUAIQIANPAY = Constants.URL_HEAD_2 + "/kuaiqianpay.html";
    public static final String SHOW = Constants.URL_HEAD_2 + "/show.html";
}
