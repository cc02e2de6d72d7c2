// Parse backend of the app: parse-server on PostgreSQL, files kept under ./files, loopback only.
// Logs go to stdout only (start.sh writes them to server.log), not to a ./logs folder.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
const config = require('./config.json');

process.chdir(__dirname);

const server = new ParseServer({
  appId: config.appId,
  clientKey: config.clientKey,
  masterKey: config.masterKey,
  databaseURI: config.databaseURI,
  serverURL: 'http://' + config.host + ':' + config.port + '/parse',
  publicServerURL: config.publicServerURL,
  filesAdapter: new FSFilesAdapter(),
});

server.start().then(() => {
  const app = express();
  app.use('/parse', server.app);
  app.listen(config.port, config.host, () => {
    console.log('parse-server running on http://' + config.host + ':' + config.port + '/parse');
  });
});
