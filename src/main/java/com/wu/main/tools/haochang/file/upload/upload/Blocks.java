/*
 * Uploads a file as an ordered list of chunks, each a Block with its own URL, method and headers
 * taken from the "blocks" array. Chunks are sent one after another, and the first failure stops
 * the rest. getResponse() bundles every chunk's code and body under the transaction id and file
 * name.
 */
package com.wu.main.tools.haochang.file.upload.upload;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.OnWriteStreamListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Blocks extends FileModel{

    private ArrayList<Block> blocks = new ArrayList<Block>();

    public Blocks(JSONObject jsonObject, String filepath, OnWriteStreamListener onWriteStreamListener) {
        super(jsonObject, filepath, onWriteStreamListener);
        ArrayList<JSONObject> blocksJson = JsonUtils.getJsonObjectList(JsonUtils.getJSONArray(jsonObject, "blocks"));
        // Running offset: chunk sizes 100, 100 and 50 give offsets 0, 100 and 200.
        int previousSize = 0;
        for(JSONObject block : blocksJson){
            Block blockTemp = new Block(block, filepath, previousSize, onWriteStreamListener);
            previousSize += blockTemp.getBlockSize();
            blocks.add(blockTemp);
        }
    }

    @Override
    public OnUploadListener.UploadCodeEnum upload() {
        for (Block block : blocks){
            OnUploadListener.UploadCodeEnum code = block.upload();
            // Later blocks are not sent, so in getResponse their code stays 0 and their body
            // unset.
            if(OnUploadListener.UploadCodeEnum.success != code){
                return code;
            }
        }
        return OnUploadListener.UploadCodeEnum.success;
    }

    @Override
    public JSONObject getResponse() {
        JSONObject formJson = JsonUtils.buildJsonObject("transactionId", transactionId);
        formJson = JsonUtils.buildJsonObject(formJson, "fileName", filename);
        JSONArray blockJsonArray = new JSONArray();
        for(Block block : blocks){
            blockJsonArray.put(block.getResponse());
        }
        formJson = JsonUtils.buildJsonObject(formJson, "response", blockJsonArray.toString());
        return formJson;
    }
}
