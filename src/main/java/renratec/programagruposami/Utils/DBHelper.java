package renratec.programagruposami.Utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DBHelper {

    public static String SERVIDOR = System.getenv().getOrDefault("SERVIDOR", "db.example");    //VARIABLE DE ENTORNO SERVIDOR; SI NO, ESCRIBE AQUI TU IP LOCAL (CMD: ipconfig y mirar IPv4) O HOSTING SI LO TUVIERAS
    private static String DB_NAME = "GrupoSami";
    private static String USERNAME = "db_user";    //USUARIO DE LA BASE DE DATOS
    private static String PASSWORD = "CHANGE_ME";    //CONTRASEÑA DE LA BASE DE DATOS
    private static Connection connection;   //OBJETO DE CONEXIÓN

    /**
     * Opens a new connection on every call and stores it in the shared field. On failure it prints
     * the cause and returns null.
     */
    public static Connection getConnection() {
        try {
            connection = DriverManager.getConnection("jdbc:mysql://" + SERVIDOR + ":3306/" + DB_NAME, USERNAME, PASSWORD);
        } catch (SQLException throwables) {
            System.out.println(throwables.getCause() != null ? throwables.getCause().toString() : throwables.toString());
            connection = null;
        }
        return connection;
    }

    /**
     * Sets one column for the rows where column "where" equals idCambio. Only texto is bound as a
     * parameter. Table and column names go into the statement text as given, so they must be valid
     * identifiers. Returns false only when no connection is available.
     */
    public static Boolean modificador (String texto, String tabla, String columna, String where, int idCambio) throws SQLException {

        connection = getConnection();

        if (connection != null) {
            String updatePartes = "UPDATE " + tabla + " SET " + columna + " = ?  WHERE " + where + " = " +idCambio+" ";
            PreparedStatement preparedStatement = connection.prepareStatement(updatePartes);
            preparedStatement.setString(1, texto);
            preparedStatement.execute();
            connection.close();
            return true;
        }
        return false;
    }


}
