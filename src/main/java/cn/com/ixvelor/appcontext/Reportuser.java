/*
 * Serializable holder for a reporting user's account and profile data. It is built empty, with
 * only an id, or from the five registration fields, and is then filled through plain getters and
 * setters. String fields stay null and numeric fields stay 0 until they are set.
 */
package cn.com.ixvelor.appcontext;

import java.io.Serializable;

public class Reportuser implements Serializable {
    /**
     * Fixed value, so serialized copies stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 2139841920744780501L;
    private String id;//编号
    private String name;//用户名
    private String passwd;//密码
    private String realname;//真实姓名
    private String calltel;//手机号码
    private String addr;//住址
    /**
     * Held as a raw long; this class does not convert it to or from any date type.
     */
    private long createtime;//创建时间
    private long yzm;//验证码
    private long score;//积分
    private String freezthawreason;//冻结解冻理由
    private String avatarpath;

    /**
     * Held as text rather than a boolean; this class places no limit on its values.
     */
    private String active;//激活状态

    public String getAvatarpath() {
        return avatarpath;
    }


    public void setAvatarpath(String avatarpath) {
        this.avatarpath = avatarpath;
    }


    public Reportuser() {
    }

    /**
     * Only the id is set; every other field keeps its default.
     */
    public Reportuser(String id) {
        this.id = id;
    }

    /**
     * Leaves the id, the numeric fields, the avatar path and the active state unset.
     */
    public Reportuser(String name, String passwd, String realname, String calltel,
                      String addr) {
        this.name = name;
        this.passwd = passwd;
        this.realname = realname;
        this.calltel = calltel;
        this.addr = addr;
    }


    public String getId() {
        return id;
    }


    public void setId(String id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public String getPasswd() {
        return passwd;
    }


    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }


    public String getRealname() {
        return realname;
    }


    public void setRealname(String realname) {
        this.realname = realname;
    }


    public String getCalltel() {
        return calltel;
    }


    public void setCalltel(String calltel) {
        this.calltel = calltel;
    }


    public String getAddr() {
        return addr;
    }


    public void setAddr(String addr) {
        this.addr = addr;
    }


    public long getCreatetime() {
        return createtime;
    }


    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }


    public long getYzm() {
        return yzm;
    }


    public void setYzm(long yzm) {
        this.yzm = yzm;
    }


    public long getScore() {
        return score;
    }


    public void setScore(long score) {
        this.score = score;
    }


    public String getFreezthawreason() {
        return freezthawreason;
    }


    public void setFreezthawreason(String freezthawreason) {
        this.freezthawreason = freezthawreason;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }


}
