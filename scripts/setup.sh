#!/usr/bin/env bash
# Prepara esta maquina para el programa y sus pruebas: instala lo que falte (MariaDB, Xvfb, GTK, xdotool para los dialogos nativos en las pruebas),
# arranca MariaDB si no esta en marcha, carga el esquema y crea db_user con permisos en GrupoSami.
# Con --datos carga tambien los datos de muestra de stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."

faltan=()
[ -x /usr/sbin/mariadbd ] || faltan+=(mariadb-server)
command -v xvfb-run >/dev/null || faltan+=(xvfb)
command -v xdotool >/dev/null || faltan+=(xdotool)
[ -e /usr/lib/x86_64-linux-gnu/libgtk-3.so.0 ] || [ -e /usr/lib/aarch64-linux-gnu/libgtk-3.so.0 ] || faltan+=(libgtk-3-0)
if [ ${#faltan[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${faltan[@]}"
fi

if ! mariadb -uroot -e 'SELECT 1' >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
    for _ in $(seq 30); do mariadb -uroot -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
fi

mariadb -uroot < src/main/resources/schema.sql
mariadb -uroot <<'SQL'
CREATE USER IF NOT EXISTS 'db_user'@'localhost' IDENTIFIED BY 'CHANGE_ME';
CREATE USER IF NOT EXISTS 'db_user'@'%' IDENTIFIED BY 'CHANGE_ME';
GRANT ALL PRIVILEGES ON GrupoSami.* TO 'db_user'@'localhost';
GRANT ALL PRIVILEGES ON GrupoSami.* TO 'db_user'@'%';
FLUSH PRIVILEGES;
SQL

if [ "${1:-}" = "--datos" ]; then
    mariadb -uroot < stubs/datos-muestra.sql
fi
