/*
 * Checked exception carrying a message copy and a public numeric errorCode, which stays 0 with the
 * no-argument constructor.
 */
package common.vsin.server;

public final class ServerException extends Exception
{
	private String serverMessage;
	public int errorCode;

	public ServerException()
	{
		super ("server error");
		this.serverMessage = "server error";
	}

	public ServerException(String msg, int errorCode)
    {
        super(msg);
		this.serverMessage = msg;
		this.errorCode=errorCode;
    }

	public String getServerMessage()
	{
		return serverMessage;
	}
}
