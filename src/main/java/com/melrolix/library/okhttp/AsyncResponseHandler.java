package com.melrolix.library.okhttp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import okhttp3.Response;

/**
 * 异步网络请求回调套件，有Looper时通过Handler把回调切换回创建它的线程
 * Okhttp3请求是在子线程内完成的
 */
public class AsyncResponseHandler {
    protected static final int SUCCESS_MESSAGE = 0;//成功的回调
    protected static final int FAILURE_MESSAGE = 1;//失败的回调

    protected static final int START_MESSAGE = 2;//开始的回调
    protected static final int FINISH_MESSAGE = 3;//结束的回调
    protected static final int RETRY_MESSAGE = 4;//重试的回调

    private Handler handler;//处理消息

    public AsyncResponseHandler() {
        if (Looper.myLooper() != null) {
            handler = new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    emulateHandleMessage(msg);
                }
            };
            }
        }



    //请求开始的回调，对应START_MESSAGE
    public void onStart() {}
    //网络请求结束时的回调，对应FINISH_MESSAGE
    public void onFinish() {}
    //网络请求成功时的回调，对应SUCCESS_MESSAGE
    public void onSuccess(int statusCode, String content) {}
    //以响应对象形式的成功回调
    public void onSuccess(Response response){};
    //对应于FAILURE_MESSAGE
    public void onFailure(Exception ex, String content) {}
    //重新发起请求时的回调，ex是上次失败原因
    public void onRetry(Exception ex, String content) {}
    public void onStartInThread() {}
    public void onFinishInThread() {}
    public void onSuccessInThread(int statusCode, String content) {}
    public void onFailureInThread(Exception ex, String content) {}

    public void onRetryInThread(Exception ex, String content){}

    private void sendMessage(Message msg) {
            if (handler != null) {
                handler.sendMessage(msg);
            } else {
                emulateHandleMessage(msg);
            }
    }

    //组装回调函数及参数
    protected void sendSuccessMessage(int statusCode, String responseBody) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, new Object[]{Integer.valueOf(statusCode), responseBody}));
    }

    protected void sendSuccessMessage(Response response) {
        sendMessage(obtainMessage(SUCCESS_MESSAGE, response));
    }

    protected void sendFailureMessage(Exception ex, String content) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{ex, content}));
    }

    protected void sendFailureMessage(Exception ex, byte[] content) {
        sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{ex, content == null ? null : new String(content)}));
    }

    protected void sendStartMessage() {
        sendMessage(obtainMessage(START_MESSAGE, null));
    }

    protected void sendFinishMessage() {
        sendMessage(obtainMessage(FINISH_MESSAGE, null));
    }


    protected void sendRetryMessage(Exception ex, String content) {
        sendMessage(obtainMessage(RETRY_MESSAGE, new Object[]{ex, content}));
    }

    //被发送成功后被调用
    private void handleSuccessMessage(int statusCode, String responseString) {
        onSuccess(statusCode, responseString);
    }

    private void handleSuccessMessage(Response response){
        onSuccess(response);
    }

    //被发送失败后被调用
    private void handleFailureMessage(Exception e, String responseString) {
        onFailure(e, responseString);
    }

    private void emulateHandleMessage(Message msg) {
        switch (msg.what) {
            case SUCCESS_MESSAGE: //回调
                if (msg.obj instanceof Object[]) {
                    Object[] response = (Object[]) msg.obj;
                    handleSuccessMessage(((Integer) response[0]).intValue(), (String) response[1]);
                } else {
                    handleSuccessMessage((Response) msg.obj);
                }
                break;
            case FAILURE_MESSAGE:
                Object[] response = (Object[]) msg.obj;
                handleFailureMessage((Exception) response[0], (String) response[1]);
                break;
            case START_MESSAGE:
                onStart();
                break;
            case FINISH_MESSAGE:
                onFinish();
                break;
            case RETRY_MESSAGE:
                response = (Object[]) msg.obj;
                onRetry((Exception) response[0], (String) response[1]);
                break;
        }
    }

    private Message obtainMessage(int responseMessage, Object response) {
        Message msg = null;
        if (handler != null) {
            msg = this.handler.obtainMessage(responseMessage, response);
        } else {
            msg = Message.obtain();
            msg.what=responseMessage;
            msg.obj=response;
        }
        return msg;
    }

}
