/*
 * Holds one download entry keyed by game id: its URL, local save path, display fields for a game
 * card, size and progress, a display status code, per-thread records and a runtime listener. The
 * nested Builder is the checked way to create an entry. Its build() rejects an empty id, URL or
 * path with a DownloadException, starts the entry at STATUS_PREPARE_DOWNLOAD and stamps a creation
 * time when none was given. Equality and hashing use only game_id, so two entries with the same id
 * match in sets and maps whatever their other fields hold.
 */
package com.sylevik.filedownloader.domain;

import android.text.TextUtils;

import com.sylevik.filedownloader.callback.DownloadListener;
import com.sylevik.filedownloader.exception.DownloadException;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class DownloadInfo implements Serializable {
    /**
     * Status codes stored in show_status. STATUS_PREPARE_DOWNLOAD and STATUS_PAUSED share the
     * value 1, so the two cannot be told apart once stored, and the value 4 is not assigned.
     */
    public static final int STATUS_NONE              = 0;
    public static final int STATUS_PREPARE_DOWNLOAD  = 1;
    public static final int STATUS_PAUSED            = 1;
    public static final int STATUS_DOWNLOADING       = 2;
    public static final int STATUS_WAIT              = 3;
    public static final int STATUS_COMPLETED         = 5;
    public static final int STATUS_ERROR             = 6;
    public static final int STATUS_REMOVED           = 7;
    public static final int START_UP                 = 8;


    /**
     * 状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadStatus {
    }


    private long createAt;
    private String game_id;
    private String download_url;//下载路径
    private String path;//下载到本地的路径
    private String game_logo;//游戏图标
    private String game_name;//游戏名称
    private String show_tags;//显示的标签
    private String remark;//备注
    private int is_redpack;//是否有红包
    private int is_gift;//游戏是否有礼包
    private long size;//文件大小
    private long progress;//下载的进度
    private int show_status;//显示的状态
    /**
     * One record per download thread; build() leaves it null, so it must be set separately.
     */
    private List<DownloadThreadInfo> downloadThreadInfos;//下载线程信息集合

    /**
     * Marked transient, so the listener is dropped when the entry is serialized and must be set
     * again on any deserialized copy.
     */
    private transient DownloadListener downloadListener;//下载回调
    /**
     * Inverted flag: 0 means ranged multi-thread download is supported and 1 means it is not, so
     * the int default of 0 reads as supported.
     */
    private int supportRanges;//是否可多线程下载,0==支持,1==不支持

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getGame_logo() {
        return game_logo;
    }

    public void setGame_logo(String game_logo) {
        this.game_logo = game_logo;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getShow_tags() {
        return show_tags;
    }

    public void setShow_tags(String show_tags) {
        this.show_tags = show_tags;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public int getShow_status() {
        return show_status;
    }

    public void setShow_status(int show_status) {
        this.show_status = show_status;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public int getIs_redpack() {
        return is_redpack;
    }

    public void setIs_redpack(int is_redpack) {
        this.is_redpack = is_redpack;
    }

    public int getIs_gift() {
        return is_gift;
    }

    public void setIs_gift(int is_gift) {
        this.is_gift = is_gift;
    }

    public int getSupportRanges() {
        return supportRanges;
    }

    public void setSupportRanges(int supportRanges) {
        this.supportRanges = supportRanges;
    }

    /**
     * True only for the stored value 0; any other number, not just 1, reads as unsupported.
     */
    public boolean isSupportRanges() {
        return supportRanges == 0;
    }

    /**
     * Maps true to 0 and false to 1, the reverse of the usual boolean-to-int convention.
     */
    public void setSupportRanges(boolean supportRanges) {
        this.supportRanges = supportRanges ? 0 : 1;
    }

    public List<DownloadThreadInfo> getDownloadThreadInfos() {
        return downloadThreadInfos;
    }

    public void setDownloadThreadInfos(List<DownloadThreadInfo> downloadThreadInfos) {
        this.downloadThreadInfos = downloadThreadInfos;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DownloadInfo that = (DownloadInfo) o;

        // Compares game_id alone and needs game_id to be set, which build() ensures by rejecting
        // an empty id.
        return game_id.equals(that.game_id);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, keeping the two consistent for hashed
        // collections.
        return game_id.hashCode();
    }

    /**
     * 暂停、错误、移除 算暂停
     * @return true表示当前状态暂停
     */
    public boolean isPause() {
        // Error and removed states count as paused too. Because STATUS_PREPARE_DOWNLOAD equals
        // STATUS_PAUSED, an entry fresh from build() also reports true here.
        return show_status == STATUS_PAUSED || show_status == STATUS_ERROR
                || show_status == STATUS_REMOVED;
    }


    // 构建器，Effective java建议 提高可读性
    public static final class Builder {

        private static final String DEFAULT_ENCODE = "utf-8";
        private long createAt;
        private String id;
        private String url; // 下载地址
        private String path; // 保存路径
        private String game_logo; // 游戏log
        private String game_name; // 游戏名
        private String show_tags; // 标签
        private String remark; // 备注

        private int is_redpack;
        private int is_gift;
        private int show_status;

        /**
         * -1 marks that no creation time was supplied; build() replaces it with the current time.
         */
        public Builder() {
            createAt = -1;
        }

        public Builder setCreateAt(long createAt) {
            this.createAt = createAt;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setGame_logo(String game_logo) {
            this.game_logo = game_logo;
            return this;
        }

        public Builder setGame_name(String game_name) {
            this.game_name = game_name;
            return this;
        }

        public Builder setShow_tags(String show_tags) {
            this.show_tags = show_tags;

            return this;
        }

        public Builder setRemark(String remark) {
            this.remark = remark;

            return this;
        }

        public Builder setIs_redpack(int is_redpack) {
            this.is_redpack = is_redpack;

            return this;
        }

        public Builder setIs_gift(int is_gift) {
            this.is_gift = is_gift;

            return this;
        }

        public int getShow_status() {
            return show_status;
        }

        public void setShow_status(int show_status) {
            this.show_status = show_status;
        }

        /**
         * Validates in the order id, URL, path, so when several are empty the id error is the one
         * thrown; the optional display fields are copied even when null.
         */
        public DownloadInfo build() {
            DownloadInfo newBuild = new DownloadInfo();
//            存入数据库的时候，需要唯一主键的,游戏有唯一id
            if (TextUtils.isEmpty(id)) {
                // DownloadException is thrown here without a throws clause, so it is unchecked and
                // escapes to whoever calls build().
                throw new DownloadException(1, "id cannot be null.");
            }else {
                newBuild.setGame_id(id);
            }
            if (TextUtils.isEmpty(url)) {
                throw new DownloadException(0, "uri cannot be null.");
            }else {
                newBuild.setDownload_url(url);
            }
            if (TextUtils.isEmpty(path)) {
                throw new DownloadException(1, "path cannot be null.");
            }else {
                newBuild.setPath(path);
            }

            newBuild.setGame_logo(game_logo);
            newBuild.setGame_name(game_name);
            newBuild.setShow_tags(show_tags);
            newBuild.setRemark(remark);
            newBuild.setIs_redpack(is_redpack);
            newBuild.setIs_gift(is_gift);
            // Every new entry starts in the prepare state.
            newBuild.setShow_status(STATUS_PREPARE_DOWNLOAD);
            // The builder's own setter overwrites its createAt field, so the next line copies the
            // current time; a build at 1000 ms stores 1000 rather than -1.
            if (createAt == -1){
                setCreateAt(System.currentTimeMillis());
            }
            newBuild.setCreateAt(createAt);

            return newBuild;
        }
    }
}
