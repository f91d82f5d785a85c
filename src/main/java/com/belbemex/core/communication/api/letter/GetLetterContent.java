/*
 * Fetches one letter's content as a BaseAttachment with an asynchronous GET to the
 * Letter/GetLetterContent path. The letterId field is marked @QueryParam, and the params map
 * handed to call goes to the broker unchanged as the query map.
 */
package com.belbemex.core.communication.api.letter;

import com.belbemex.core.communication.ApiControl;
import com.belbemex.core.communication.CommsBroker;
import com.belbemex.core.communication.QueryParam;
import com.belbemex.core.communication.ReflectiveApiTask;
import com.belbemex.core.models.letters.BaseAttachment;

import java.util.HashMap;

public class GetLetterContent extends ReflectiveApiTask<BaseAttachment> {
    @QueryParam
    public String letterId;

    public GetLetterContent(String letterId) {
        this.letterId = letterId;
    }

    @Override
    protected BaseAttachment call(CommsBroker broker, HashMap<String, String> params, ApiControl<BaseAttachment> control) {
        return broker.getByPathAsync("Letter", "GetLetterContent", params, BaseAttachment.class, control);
    }
}
