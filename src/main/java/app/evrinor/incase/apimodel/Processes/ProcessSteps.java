package app.evrinor.incase.apimodel.Processes;

/**
 * The type ProcessStepsTypeConverter stores as Gson JSON; no field of it is read anywhere.
 */
public class ProcessSteps {
}
