/*
 * Immutable pair of a connection string and a token, both set once by the constructor and read
 * through getters.
 */
package app.evrinor.incase.apimodel.Device;

public class DeviceDto {
    private String connection;
    private String token;

    public DeviceDto(String connection, String token) {
        this.connection = connection;
        this.token = token;
    }

    public String getConnection() {
        return connection;
    }

    public String getToken() {
        return token;
    }
}
