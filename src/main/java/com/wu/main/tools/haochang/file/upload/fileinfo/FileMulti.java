/*
 * Groups an audio list with a picture list so both travel as one upload argument.
 */
package com.wu.main.tools.haochang.file.upload.fileinfo;

import java.util.List;

/*
 * 聚合文件
 * */
public class FileMulti {

    private List<FilePicture> pictureList;
    private List<FileAudio> audioList;

    /**
     * Audio comes first in the constructor but is stored second; both lists are kept as given.
     */
    public FileMulti(List<FileAudio> audioList, List<FilePicture> pictureList) {
        this.pictureList = pictureList;
        this.audioList = audioList;
    }

    public List<FilePicture> getPictureList() {
        return pictureList;
    }

    public List<FileAudio> getAudioList() {
        return audioList;
    }

}
