package obvatia.bl.applicationaccess;

/**
 * Describes the client dialog that asks the application server. The dialog keeps it and hands it to
 * the proxy; nothing here reads its content.
 */
public class DTODialogInfo {
}
