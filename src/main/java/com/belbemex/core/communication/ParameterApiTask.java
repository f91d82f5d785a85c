/*
 * Carries one parameter, fixed at construction, into each API call; onApiCall passes it together
 * with the control and broker to the subclass's call.
 */
package com.belbemex.core.communication;

public abstract class ParameterApiTask<Parameter, Result> extends ApiTask<Result> {

    private final Parameter parameter;

    public ParameterApiTask(Parameter parameter){
        this.parameter = parameter;
    }

    public Parameter getParameter() {
        return parameter;
    }

    @Override
    protected Result onApiCall(ApiControl<Result> control, CommsBroker broker) {
        return call(broker, parameter, control);
    }

    protected abstract Result call(CommsBroker broker, Parameter parameter, ApiControl<Result> control);
}
